// Stand-in for Minecraft's ChunkSectionLayer: the render layers overlays go on.
package net.minecraft.client.renderer.chunk;

/**
 * Only two layers here; Minecraft's enum has more, SOLID among them.
 */
public enum ChunkSectionLayer {
    CUTOUT, TRANSLUCENT
}
