// Stand-in for Minecraft 1.21.1: an entity with a type, a level, a position and a UUID.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class Entity {
    private final EntityType<?> type;
    private Level level;
    private double x;
    private double y;
    private double z;
    protected UUID uuid = UUID.randomUUID();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /**
     * Only the coordinates are stored; Minecraft's setPos also rebuilds the bounding box and
     * notifies the level of the move.
     */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public UUID getUUID() {
        return uuid;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    @Nullable
    public MinecraftServer getServer() {
        return level.getServer();
    }
}
