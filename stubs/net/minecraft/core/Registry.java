// Stand-in for Minecraft 1.21.1: a registry of id -> element; unknown ids are refused.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.add(id, value);
        return value;
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registry.add(id, value);
    }

    private Holder.Reference<T> add(ResourceLocation id, T value) {
        // Entries can be added at any time here, while the game's registries refuse additions once
        // they are frozen after startup.
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate id " + id + " in registry " + key.location());
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Value registered twice in " + key.location() + ": " + id);
        }
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return ref;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public T get(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        return ref == null ? null : ref.value();
    }

    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> resourceKey) {
        if (!resourceKey.registry().equals(key.location())) {
            return Optional.empty();
        }
        return Optional.ofNullable(byId.get(resourceKey.location()));
    }

    public Stream<T> stream() {
        return byId.values().stream().map(Holder.Reference::value);
    }
}
