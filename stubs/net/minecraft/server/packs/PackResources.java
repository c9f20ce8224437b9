// Stand-in for Minecraft 1.21.1: one pack (a datapack) that serves files by resource id.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

import org.jetbrains.annotations.Nullable;

public interface PackResources {
    String packId();

    Set<String> getNamespaces(PackType type);

    @Nullable
    IoSupplier<InputStream> getResource(PackType type, ResourceLocation id);

    void listResources(PackType type, String namespace, String path, BiConsumer<ResourceLocation, IoSupplier<InputStream>> output);
}
