// Stand-in for Minecraft 1.21.1: the kind of an entity, named by id; tag membership comes from TagKey.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;

public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = new EntityType<>(ResourceLocation.withDefaultNamespace("player"));

    private final ResourceLocation id;

    public EntityType(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    public boolean is(TagKey<EntityType<?>> tag) {
        return tag.contains(id);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
