// Stand-in for Minecraft 1.21.1: data attached to a block position (none of it is read by the mod).
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
