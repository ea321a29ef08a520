// Stand-in for Minecraft's BlockColors: the tint sources of each block by tint index.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockColors {
    private final Map<Block, Map<Integer, BlockTintSource>> sources = new HashMap<>();

    public void register(Block block, int index, BlockTintSource source) {
        sources.computeIfAbsent(block, key -> new HashMap<>()).put(index, source);
    }

    /** Null where none is set. */
    public BlockTintSource getTintSource(BlockState state, int index) {
        return sources.getOrDefault(state.getBlock(), Map.of()).get(index);
    }
}
