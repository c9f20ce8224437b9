// Stand-in for Minecraft 1.21.1: a tag id within a registry; membership is a static table the host fills.
package net.minecraft.tags;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<ResourceLocation>> MEMBERS = new HashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** Host side: puts the element with this id into the tag. */
    public static synchronized void addMember(TagKey<?> tag, ResourceLocation elementId) {
        MEMBERS.computeIfAbsent(tag, k -> new LinkedHashSet<>()).add(elementId);
    }

    /** Host side: empties all tags (before a reload). */
    public static synchronized void clearMembers() {
        MEMBERS.clear();
    }

    /** True when the element with this id is in the tag. */
    public synchronized boolean contains(ResourceLocation elementId) {
        Set<ResourceLocation> set = MEMBERS.get(this);
        return set != null && elementId != null && set.contains(elementId);
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.location() + " / " + location + "]";
    }
}
