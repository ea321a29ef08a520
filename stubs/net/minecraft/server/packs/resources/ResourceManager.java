// Stand-in for Minecraft's ResourceManager: file lookups across the loaded packs.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;

public interface ResourceManager {
    /** The top-most pack's copy of the file. */
    Optional<Resource> getResource(Identifier id);

    /** Every file under the folder that the filter accepts, each from the top-most pack holding it. */
    Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter);

    /** Bottom pack first. */
    Stream<PackResources> listPacks();
}
