// Stand-in for Tensura: entity type tags.
package io.github.manasmods.tensura.data;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

public final class TensuraEntityTags {
    public static final TagKey<EntityType<?>> EP_DROP_EXCLUDED =
            TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("tensura", "ep_drop_excluded"));

    private TensuraEntityTags() {
    }
}
