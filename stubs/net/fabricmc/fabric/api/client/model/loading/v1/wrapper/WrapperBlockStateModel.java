// Stand-in for Fabric API's WrapperBlockStateModel: hands every call to the wrapped model.
package net.fabricmc.fabric.api.client.model.loading.v1.wrapper;

import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public abstract class WrapperBlockStateModel implements BlockStateModel {
    protected final BlockStateModel wrapped;

    protected WrapperBlockStateModel(BlockStateModel wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public void emitQuads(QuadEmitter out, BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, Predicate<Direction> cull) {
        wrapped.emitQuads(out, level, pos, state, random, cull);
    }

    @Override
    public Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
        return wrapped.createGeometryKey(level, pos, state, random);
    }
}
