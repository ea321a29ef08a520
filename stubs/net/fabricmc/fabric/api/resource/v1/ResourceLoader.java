// Stand-in for Fabric API's ResourceLoader: the reload listeners registered per pack type.
package net.fabricmc.fabric.api.resource.v1;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public final class ResourceLoader {
    private static final Map<PackType, ResourceLoader> LOADERS = new EnumMap<>(PackType.class);
    private final Map<Identifier, ResourceManagerReloadListener> listeners = new LinkedHashMap<>();

    public static ResourceLoader get(PackType type) {
        return LOADERS.computeIfAbsent(type, key -> new ResourceLoader());
    }

    public void registerReloadListener(Identifier id, ResourceManagerReloadListener listener) {
        listeners.put(id, listener);
    }

    /** In registration order. */
    public Map<Identifier, ResourceManagerReloadListener> listeners() {
        return listeners;
    }
}
