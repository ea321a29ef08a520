/*
 * Client entry point that hooks the mod into model baking and resource reloading. Each baked block
 * model is wrapped in an LrtBlockModel. LrtRuleManager.reload is registered as a client-resource
 * reload listener, and then a startup line is logged.
 */
package com.zenrenex.lrtvisuals;

import com.zenrenex.lrtvisuals.render.LrtBlockModel;
import com.zenrenex.lrtvisuals.rules.LrtRuleManager;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LrtVisualsClient implements ClientModInitializer {
    /**
     * Serves both as the logger name and as the namespace of the reload listener id.
     */
    public static final String MOD_ID = "lrt_visuals";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitializeClient() {
        // Wrap every baked block model so pack rules can alter its quads
        ModelLoadingPlugin.register(ctx -> ctx.modifyBlockModelAfterBake().register(
                (model, context) -> new LrtBlockModel(model)));
        // The cast makes the method reference a ResourceManagerReloadListener, so reload receives
        // the ResourceManager on every client resource reload.
        ResourceLoader.get(PackType.CLIENT_RESOURCES).registerReloadListener(
                Identifier.fromNamespaceAndPath(MOD_ID, "rules"),
                (ResourceManagerReloadListener) LrtRuleManager::reload);
        LOGGER.info("LRT Visuals: pack-driven CTM, overlays and fixed colormaps initialized");
    }
}
