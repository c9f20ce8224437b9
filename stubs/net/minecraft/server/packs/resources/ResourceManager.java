// Stand-in for Minecraft 1.21.1: the merged view of the loaded packs.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;

public interface ResourceManager {
    Set<String> getNamespaces();

    /** The resource from the highest-priority pack that has it. */
    Optional<Resource> getResource(ResourceLocation id);

    /** Every pack's copy of the file, lowest priority first. */
    List<Resource> getResourceStack(ResourceLocation id);

    /** Files under {@code path} (in every namespace) whose id passes the filter; the top pack wins. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);

    /** The packs, lowest priority first. */
    Stream<PackResources> listPacks();
}
