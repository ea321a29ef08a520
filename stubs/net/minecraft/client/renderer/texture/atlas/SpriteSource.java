// Stand-in for Minecraft's SpriteSource: adds sprites to an atlas while it loads.
package net.minecraft.client.renderer.texture.atlas;

import com.mojang.serialization.MapCodec;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public interface SpriteSource {
    void run(ResourceManager resources, Output output);

    MapCodec<? extends SpriteSource> codec();

    interface Output {
        void add(Identifier sprite, Resource resource);
    }
}
