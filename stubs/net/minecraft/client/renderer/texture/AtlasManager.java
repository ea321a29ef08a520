// Stand-in for Minecraft's AtlasManager: the loaded atlases by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class AtlasManager {
    private final Map<Identifier, TextureAtlas> atlases = new HashMap<>();

    public void add(TextureAtlas atlas) {
        atlases.put(atlas.location(), atlas);
    }

    public TextureAtlas getAtlasOrThrow(Identifier id) {
        TextureAtlas atlas = atlases.get(id);
        if (atlas == null) throw new IllegalStateException("Atlas not loaded: " + id);
        return atlas;
    }
}
