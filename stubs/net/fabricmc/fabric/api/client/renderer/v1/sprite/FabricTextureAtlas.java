// Stand-in for Fabric API's FabricTextureAtlas: what Fabric adds to TextureAtlas.
package net.fabricmc.fabric.api.client.renderer.v1.sprite;

public interface FabricTextureAtlas {
    SpriteFinder spriteFinder();
}
