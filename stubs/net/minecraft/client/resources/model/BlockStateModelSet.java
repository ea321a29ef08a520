// Stand-in for Minecraft's BlockStateModelSet: each state's model and particle material.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.renderer.v1.model.FabricBlockStateModelSet;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockStateModelSet implements FabricBlockStateModelSet {
    private final Map<BlockState, BlockStateModel> models = new HashMap<>();
    private final Map<BlockState, Material> particles = new HashMap<>();

    public void put(BlockState state, BlockStateModel model, Material particle) {
        models.put(state, model);
        particles.put(state, particle);
    }

    public BlockStateModel get(BlockState state) { return models.get(state); }

    @Override
    public Material getParticleMaterial(BlockState state, BlockAndTintGetter level, BlockPos pos) {
        return particles.get(state);
    }
}
