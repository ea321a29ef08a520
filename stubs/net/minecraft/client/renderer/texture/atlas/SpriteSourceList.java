// Stand-in for Minecraft's SpriteSourceList: an atlas's sprite sources; the blocks atlas has one
// directory source over textures/block.
package net.minecraft.client.renderer.texture.atlas;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public class SpriteSourceList {
    private final List<SpriteSource> sources;

    private SpriteSourceList(List<SpriteSource> sources) {
        this.sources = sources;
    }

    /**
     * Minecraft reads an atlas's sources from each pack's atlases JSON; here the packs are not
     * read, and only minecraft:blocks gets a source, over textures/block.
     */
    public static SpriteSourceList load(ResourceManager manager, Identifier atlas) {
        List<SpriteSource> sources = new ArrayList<>();
        if (atlas.equals(Identifier.fromNamespaceAndPath("minecraft", "blocks"))) sources.add(new BlockDirectory());
        return new SpriteSourceList(sources);
    }

    public void run(ResourceManager manager, SpriteSource.Output output) {
        for (SpriteSource source : sources) source.run(manager, output);
    }

    /** Every textures/block/*.png of the packs as sprite <ns>:block/<name>. */
    private static final class BlockDirectory implements SpriteSource {
        @Override
        public void run(ResourceManager resources, Output output) {
            resources.listResources("textures/block", id -> id.getPath().endsWith(".png")).forEach((id, resource) ->
                    output.add(Identifier.fromNamespaceAndPath(id.getNamespace(),
                            id.getPath().substring("textures/".length(), id.getPath().length() - 4)), resource));
        }

        @Override
        public MapCodec<? extends SpriteSource> codec() {
            return MapCodec.unit(this);
        }
    }
}
