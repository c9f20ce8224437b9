/*
 * Gathers every resource named by the given filename from all namespaces and all packs that supply
 * it, and orders them by the position of their source pack in listPacks. Packs not in that list
 * sort first, and ties fall back to the resource id string.
 */
package dev.jalritor.gearevolution.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class DefinitionResources {
    private DefinitionResources() {
    }

    /**
     * Returns candidate definition resources in ascending MC resource-pack
     * priority, ties broken by resource id.
     */
    public static List<Resource> find(ResourceManager manager, String filename) {
        // "foo" and "foo.json" both resolve to the same path.
        String path = filename.endsWith(".json") ? filename : filename + ".json";
        Map<String, Integer> priority = new HashMap<>();
        int index = 0;
        for (PackResources pack : manager.listPacks().toList()) {
            priority.put(pack.packId(), index++);
        }

        List<Source> sources = new ArrayList<>();
        for (String namespace : new TreeSet<>(manager.getNamespaces())) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, path);
            manager.getResourceStack(id).forEach(resource -> sources.add(new Source(id, resource)));
        }

        sources.sort(Comparator.comparingInt(
                        (Source s) -> priority.getOrDefault(s.resource().sourcePackId(), Integer.MIN_VALUE))
                .thenComparing(s -> s.id().toString()));
        return sources.stream().map(Source::resource).toList();
    }

    private record Source(ResourceLocation id, Resource resource) {
    }
}
