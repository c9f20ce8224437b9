// Stand-in for Minecraft 1.21.1: a resource manager over packs in priority order (last one wins).
package net.minecraft.server.packs.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public final class MultiPackResourceManager implements ResourceManager {
    private final PackType type;
    private final List<PackResources> packs;

    public MultiPackResourceManager(PackType type, List<PackResources> packs) {
        this.type = type;
        this.packs = List.copyOf(packs);
    }

    @Override
    public Set<String> getNamespaces() {
        Set<String> namespaces = new TreeSet<>();
        for (PackResources pack : packs) {
            namespaces.addAll(pack.getNamespaces(type));
        }
        return namespaces;
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation id) {
        List<Resource> stack = getResourceStack(id);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
    }

    @Override
    public List<Resource> getResourceStack(ResourceLocation id) {
        List<Resource> stack = new ArrayList<>();
        for (PackResources pack : packs) {
            IoSupplier<java.io.InputStream> supplier = pack.getResource(type, id);
            if (supplier != null) {
                stack.add(new Resource(pack, supplier));
            }
        }
        return stack;
    }

    /**
     * Unlike Minecraft's manager, this stub does not reject a path ending in a slash and applies
     * no pack filter sections, so lower packs' files are never hidden; a later pack still
     * overwrites an earlier pack's entry for the same id.
     */
    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        for (PackResources pack : packs) {
            for (String namespace : pack.getNamespaces(type)) {
                pack.listResources(type, namespace, path, (id, supplier) -> {
                    if (filter.test(id)) {
                        found.put(id, new Resource(pack, supplier));
                    }
                });
            }
        }
        return found;
    }

    @Override
    public Stream<PackResources> listPacks() {
        return packs.stream();
    }
}
