// Stand-in for Minecraft 1.21.1: what dealt damage: the responsible entity and the direct one (e.g. an arrow).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public class DamageSource {
    @Nullable
    private final Entity causingEntity;
    @Nullable
    private final Entity directEntity;

    public DamageSource(@Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** The entity responsible (the shooter for an arrow). */
    @Nullable
    public Entity getEntity() {
        return causingEntity;
    }

    @Nullable
    public Entity getDirectEntity() {
        return directEntity;
    }
}
