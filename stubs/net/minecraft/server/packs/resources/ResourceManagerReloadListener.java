// Stand-in for Minecraft's ResourceManagerReloadListener: runs on each client resource reload.
package net.minecraft.server.packs.resources;

/**
 * This stub extends nothing, unlike Minecraft's, which extends PreparableReloadListener.
 */
public interface ResourceManagerReloadListener {
    void onResourceManagerReload(ResourceManager manager);
}
