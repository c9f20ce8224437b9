// Stand-in for Minecraft 1.21.1: the set of (dynamic) registries a level sees.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;

/**
 * A class filled only through add, unlike the game's RegistryAccess, which is an interface without
 * add.
 */
public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

    public <T> void add(Registry<T> registry) {
        registries.put(registry.key(), registry);
    }

    @SuppressWarnings("unchecked")
    public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
        return Optional.ofNullable((Registry<E>) registries.get(key));
    }

    public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<T> registry = registryOrThrow(key);
        return registry::getHolder;
    }
}
