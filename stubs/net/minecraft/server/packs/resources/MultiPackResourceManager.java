// Stand-in for Minecraft's MultiPackResourceManager: resource-pack folders laid out as
// assets/<namespace>/<path>, later folders on top.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;

public class MultiPackResourceManager implements ResourceManager {
    private final List<PackResources> packs;

    public MultiPackResourceManager(List<Path> folders) {
        packs = folders.stream().map(folder -> new PackResources(folder.getFileName().toString(), folder)).toList();
    }

    @Override
    public Optional<Resource> getResource(Identifier id) {
        for (int i = packs.size() - 1; i >= 0; i--) {
            Path file = packs.get(i).root().resolve("assets").resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(file)) return Optional.of(new Resource(packs.get(i).packId(), file));
        }
        return Optional.empty();
    }

    @Override
    public Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new HashMap<>();
        // Packs are walked bottom first, so a higher pack's copy replaces a lower one's.
        for (PackResources pack : packs) {
            Path assets = pack.root().resolve("assets");
            try (Stream<Path> namespaces = Files.isDirectory(assets) ? Files.list(assets) : Stream.empty()) {
                for (Path namespace : namespaces.toList()) {
                    Path root = namespace.resolve(folder);
                    if (!Files.isDirectory(root)) continue;
                    try (Stream<Path> files = Files.walk(root)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            Identifier id = Identifier.fromNamespaceAndPath(namespace.getFileName().toString(),
                                    namespace.relativize(file).toString().replace('\\', '/'));
                            if (filter.test(id)) found.put(id, new Resource(pack.packId(), file));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }

    @Override
    public Stream<PackResources> listPacks() {
        return packs.stream();
    }
}
