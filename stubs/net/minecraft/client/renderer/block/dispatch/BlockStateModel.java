// Stand-in for Minecraft's BlockStateModel, with the quad emitting that Fabric API adds to it.
package net.minecraft.client.renderer.block.dispatch;

import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockStateModel {
    void emitQuads(QuadEmitter out, BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, Predicate<Direction> cull);

    /** Equal keys mean equal quads, so a renderer may reuse them; null means never reuse. */
    Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random);
}
