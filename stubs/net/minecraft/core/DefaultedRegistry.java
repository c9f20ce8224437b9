// Stand-in for Minecraft 1.21.1: a registry that answers unknown ids/values with its default entry.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DefaultedRegistry<T> extends Registry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) {
        super(key);
        this.defaultKey = defaultKey;
    }

    public ResourceLocation getDefaultKey() {
        return defaultKey;
    }

    @Override
    public T get(ResourceLocation id) {
        T value = super.get(id);
        // This gives null while no default entry is registered; the game's defaulted registry
        // always has one.
        return value != null ? value : super.get(defaultKey);
    }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation id = super.getKey(value);
        return id != null ? id : defaultKey;
    }
}
