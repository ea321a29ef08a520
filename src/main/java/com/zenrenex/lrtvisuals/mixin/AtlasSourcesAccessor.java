/*
 * Mixin accessor that exposes the sources list of SpriteSourceList, so AtlasSourcesMixin can
 * append to a loaded list.
 */
package com.zenrenex.lrtvisuals.mixin;

import java.util.List;

import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.client.renderer.texture.atlas.SpriteSourceList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(SpriteSourceList.class)
public interface AtlasSourcesAccessor {
    @Accessor("sources")
    List<SpriteSource> lrt$getSources();
}
