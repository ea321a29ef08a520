// Stand-in for Minecraft's client: the atlases, models and block colours the game main loads.
package net.minecraft.client;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.texture.AtlasManager;
import net.minecraft.client.resources.model.ModelManager;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private final AtlasManager atlasManager = new AtlasManager();
    private final ModelManager modelManager = new ModelManager();
    private final BlockColors blockColors = new BlockColors();

    /**
     * The instance exists as soon as the class loads; Minecraft's is set only when the client is
     * constructed.
     */
    public static Minecraft getInstance() { return INSTANCE; }

    public AtlasManager getAtlasManager() { return atlasManager; }
    public ModelManager getModelManager() { return modelManager; }
    public BlockColors getBlockColors() { return blockColors; }
}
