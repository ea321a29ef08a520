// Stand-in for Minecraft's BlockTintSource: a block's colour for one tint index.
package net.minecraft.client.color.block;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockTintSource {
    /** ARGB; -1 for no colour. */
    int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos);
}
