// Stand-in for Minecraft's Registry: values by id, and ids by value.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class Registry<T> {
    private final Map<Identifier, T> values = new HashMap<>();
    private final Map<T, Identifier> keys = new HashMap<>();

    /**
     * An existing id is overwritten here; Minecraft's registry rejects duplicate ids.
     */
    public T register(Identifier id, T value) {
        values.put(id, value);
        keys.put(value, id);
        return value;
    }

    public Identifier getKey(T value) { return keys.get(value); }
    public boolean containsKey(Identifier id) { return values.containsKey(id); }
    public T getValue(Identifier id) { return values.get(id); }
}
