// Stand-in for Minecraft 1.21.1: a pack read from a folder (<root>/data/<namespace>/<path>).
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

import org.jetbrains.annotations.Nullable;

public final class PathPackResources implements PackResources {
    private final String id;
    private final Path root;

    public PathPackResources(String id, Path root) {
        this.id = id;
        this.root = root;
    }

    @Override
    public String packId() {
        return id;
    }

    @Override
    public Set<String> getNamespaces(PackType type) {
        Set<String> namespaces = new TreeSet<>();
        Path dir = root.resolve(type.getDirectory());
        if (!Files.isDirectory(dir)) {
            return namespaces;
        }
        try (Stream<Path> children = Files.list(dir)) {
            children.filter(Files::isDirectory)
                    .map(p -> p.getFileName().toString())
                    .filter(ns -> ResourceLocation.tryParse(ns + ":x") != null)
                    .forEach(namespaces::add);
        } catch (IOException e) {
            // An I/O error escapes as UncheckedIOException here; Minecraft's pack logs it and
            // keeps the namespaces found.
            throw new UncheckedIOException(e);
        }
        return namespaces;
    }

    @Override
    @Nullable
    public IoSupplier<InputStream> getResource(PackType type, ResourceLocation id) {
        // The id's path is resolved as is, without the path check Minecraft makes before opening a
        // file.
        Path file = root.resolve(type.getDirectory()).resolve(id.getNamespace()).resolve(id.getPath());
        return Files.isRegularFile(file) ? () -> Files.newInputStream(file) : null;
    }

    @Override
    public void listResources(PackType type, String namespace, String path,
            BiConsumer<ResourceLocation, IoSupplier<InputStream>> output) {
        Path nsDir = root.resolve(type.getDirectory()).resolve(namespace);
        Path start = nsDir.resolve(path);
        if (!Files.isDirectory(start)) {
            return;
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(start)) {
            files = walk.filter(Files::isRegularFile).sorted().toList();
        } catch (IOException e) {
            // Listing errors are thrown here, where Minecraft logs them.
            throw new UncheckedIOException(e);
        }
        for (Path file : files) {
            String relative = nsDir.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
            ResourceLocation id = ResourceLocation.tryParse(namespace + ":" + relative);
            if (id != null) {
                output.accept(id, () -> Files.newInputStream(file));
            }
        }
    }

    @Override
    public String toString() {
        return "PathPackResources{" + id + " at " + root + "}";
    }
}
