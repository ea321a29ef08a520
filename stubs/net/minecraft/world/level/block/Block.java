// Stand-in for Minecraft's Block: a block type and the states it has been given.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class Block {
    private final Map<String, Property<String>> properties = new HashMap<>();
    private final Map<Map<String, String>, BlockState> states = new LinkedHashMap<>();
    private BlockState defaultState;

    /** The state with these property values, made on first use; the first one made is the default. */
    public BlockState state(Map<String, String> values) {
        return states.computeIfAbsent(Map.copyOf(values), key -> {
            Map<Property<String>, String> byProperty = new HashMap<>();
            // Any property name is accepted and made on first use, unlike Minecraft, where a
            // block's properties are fixed when the block is built.
            key.forEach((name, value) -> byProperty.put(properties.computeIfAbsent(name, Property::new), value));
            BlockState state = new BlockState(this, byProperty);
            if (defaultState == null) defaultState = state;
            return state;
        });
    }

    public BlockState defaultBlockState() { return defaultState == null ? state(Map.of()) : defaultState; }
}
