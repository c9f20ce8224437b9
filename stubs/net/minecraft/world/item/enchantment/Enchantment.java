// Stand-in for Minecraft 1.21.1: an enchantment (element of the data-driven enchantment registry).
package net.minecraft.world.item.enchantment;

public final class Enchantment {
}
