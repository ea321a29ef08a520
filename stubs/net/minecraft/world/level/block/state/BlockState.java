// Stand-in for Minecraft's BlockState: a block with its property values, one instance for each.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockState {
    private final Block block;
    private final Map<Property<String>, String> values;

    public BlockState(Block block, Map<Property<String>, String> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }

    public Collection<Property<?>> getProperties() { return values.keySet().stream().collect(Collectors.toList()); }

    /**
     * A property this state lacks gives null in this stub, unlike Minecraft, which throws
     * IllegalArgumentException.
     */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) { return (T) values.get(property); }

    /** "ns:block[key=value,...]". */
    @Override
    public String toString() {
        Map<String, String> sorted = new TreeMap<>();
        values.forEach((property, value) -> sorted.put(property.getName(), value));
        String id = String.valueOf(BuiltInRegistries.BLOCK.getKey(block));
        return sorted.isEmpty() ? id : id + sorted.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining(",", "[", "]"));
    }
}
