// Stand-in for Minecraft's PathPackResources (the host's, not the mod's): a pack's files in a folder.
package net.minecraft.server.packs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.server.packs.repository.Pack;

public class PathPackResources {
    private final Path root;

    public PathPackResources(Path root) {
        this.root = root;
    }

    /** The file at this path inside the pack, or null. */
    public Path getRootResource(String path) {
        Path file = root.resolve(path);
        return Files.isRegularFile(file) ? file : null;
    }

    /** The namespaces under data/ (or assets/). */
    public List<String> getNamespaces(PackType type) throws IOException {
        Path dir = root.resolve(type.getDirectory());
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(Files::isDirectory).map(p -> p.getFileName().toString()).sorted().toList();
        }
    }

    /** Every .json file under type/namespace/folder, sorted. */
    public List<Path> listResources(PackType type, String namespace, String folder) throws IOException {
        Path dir = root.resolve(type.getDirectory()).resolve(namespace).resolve(folder);
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> s = Files.walk(dir)) {
            // Only .json files are listed here. Minecraft's listResources passes every file under
            // the folder to a callback and leaves filtering to the caller.
            return s.filter(p -> Files.isRegularFile(p) && p.toString().endsWith(".json")).sorted().toList();
        }
    }

    public static class PathResourcesSupplier implements Pack.ResourcesSupplier {
        private final Path content;

        public PathResourcesSupplier(Path content) {
            this.content = content;
        }

        @Override
        public PathPackResources openPrimary(PackLocationInfo location) {
            return new PathPackResources(content);
        }
    }
}
