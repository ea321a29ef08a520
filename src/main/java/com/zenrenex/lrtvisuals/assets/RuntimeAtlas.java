/*
 * Sprite source that adds pack CTM images to the block atlas. It sets LrtRuleManager.atlasHook and
 * builds a RuleSet from the current resources. Each listed image is registered under a renamed
 * lrt_visuals/ctm/ sprite id, and images whose resource is absent are skipped.
 */
package com.zenrenex.lrtvisuals.assets;

import com.zenrenex.lrtvisuals.rules.LrtRuleManager;
import com.zenrenex.lrtvisuals.rules.ResourceId;
import com.zenrenex.lrtvisuals.rules.RuleSet;
import com.mojang.serialization.MapCodec;

import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class RuntimeAtlas implements SpriteSource {
    @Override
    public void run(ResourceManager resources, Output output) {
        LrtRuleManager.atlasHook = true;
        RuleSet rules = LrtRuleManager.prepare(resources);
        for (ResourceId source : rules.images()) {
            // Strip the "optifine/ctm/" prefix and the 4-character file extension
            String rel = source.path().substring("optifine/ctm/".length(), source.path().length() - 4);
            ResourceId sprite = new ResourceId(source.namespace(), "lrt_visuals/ctm/" + rel);
            resources.getResource(LrtRuleManager.nativeId(source)).ifPresent(resource ->
                    output.add(LrtRuleManager.nativeId(sprite), resource));
        }
    }

    @Override
    public MapCodec<? extends SpriteSource> codec() {
        // The unit codec writes no fields and always decodes to this same instance.
        return MapCodec.unit(this);
    }
}
