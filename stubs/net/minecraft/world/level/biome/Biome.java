// Stand-in for Minecraft 1.21.1: a biome (the mod only compares biome ids).
package net.minecraft.world.level.biome;

public class Biome {
}
