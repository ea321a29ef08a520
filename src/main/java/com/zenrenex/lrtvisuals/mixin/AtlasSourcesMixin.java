/*
 * Runs when SpriteSourceList.load returns and, for the minecraft:blocks atlas only, appends a
 * RuntimeAtlas after the sources read from packs so CTM sprites join the block atlas. Other
 * atlases are left unchanged.
 */
package com.zenrenex.lrtvisuals.mixin;

import com.zenrenex.lrtvisuals.assets.RuntimeAtlas;

import net.minecraft.client.renderer.texture.atlas.SpriteSourceList;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SpriteSourceList.class)
public abstract class AtlasSourcesMixin {
    @Inject(method = "load", at = @At("RETURN"))
    private static void lrt$append(ResourceManager manager, Identifier atlas,
                                   CallbackInfoReturnable<SpriteSourceList> callback) {
        if (atlas.equals(Identifier.fromNamespaceAndPath("minecraft", "blocks"))) {
            ((AtlasSourcesAccessor) callback.getReturnValue()).lrt$getSources().add(new RuntimeAtlas());
        }
    }
}
