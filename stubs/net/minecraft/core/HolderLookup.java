// Stand-in for Minecraft 1.21.1: read-only lookups of registry holders.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    interface RegistryLookup<T> {
        Optional<Holder.Reference<T>> get(ResourceKey<T> key);
    }
}
