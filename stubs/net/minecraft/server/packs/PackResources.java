// Stand-in for Minecraft's PackResources: one resource-pack folder, its id being the folder's name.
package net.minecraft.server.packs;

import java.nio.file.Path;

public record PackResources(String packId, Path root) {
}
