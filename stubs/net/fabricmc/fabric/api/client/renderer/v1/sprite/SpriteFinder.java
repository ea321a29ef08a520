// Stand-in for Fabric API's SpriteFinder: finds the atlas sprite a quad is textured with.
package net.fabricmc.fabric.api.client.renderer.v1.sprite;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadView;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface SpriteFinder {
    TextureAtlasSprite find(QuadView quad);
}
