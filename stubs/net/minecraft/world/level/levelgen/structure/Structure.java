// Stand-in for Minecraft 1.21.1: a structure kind (registered under worldgen/structure).
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
