// Stand-in for Fabric API's FabricBlockStateModelSet: what Fabric adds to BlockStateModelSet.
package net.fabricmc.fabric.api.client.renderer.v1.model;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.resources.model.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface FabricBlockStateModelSet {
    /** Null where the state has no model. */
    Material getParticleMaterial(BlockState state, BlockAndTintGetter level, BlockPos pos);
}
