/*
 * Runs when MultiPackResourceManager.getResource returns and adds a fallback for texture lookups
 * under textures/lrt_visuals/ctm/ that found nothing. The path is rewritten under optifine/ctm/,
 * keeping the namespace and the remainder, and looked up again, so sprite ids made by RuntimeAtlas
 * resolve to the pack's original files.
 */
package com.zenrenex.lrtvisuals.mixin;

import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MultiPackResourceManager.class)
public abstract class ResourceAliasMixin {
    // Resolves missing runtime CTM texture paths back to their original optifine/ctm location
    @Inject(method = "getResource", at = @At("RETURN"), cancellable = true)
    private void lrt$alias(Identifier id, CallbackInfoReturnable<Optional<Resource>> callback) {
        String prefix = "textures/lrt_visuals/ctm/";
        if (callback.getReturnValue().isEmpty() && id.getPath().startsWith(prefix)) {
            // For example, textures/lrt_visuals/ctm/glass/1.png becomes optifine/ctm/glass/1.png.
            Identifier original = Identifier.fromNamespaceAndPath(id.getNamespace(), "optifine/ctm/" + id.getPath().substring(prefix.length()));
            // This nested lookup passes through the same hook, but the new path lacks the prefix,
            // so it does not recurse again; its result, even if empty, replaces the original.
            callback.setReturnValue(((ResourceManager) this).getResource(original));
        }
    }
}
