// Stand-in for Minecraft's Material: an atlas sprite a model draws with.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public record Material(TextureAtlasSprite sprite) {
}
