// Stand-in for Tensura: reads the level of an enchantment, given by key, on a stack.
package io.github.manasmods.tensura.enchantment;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;

public final class TensuraEnchantmentHelper {
    private TensuraEnchantmentHelper() {
    }

    /** 0 when the level knows no such enchantment or the stack does not carry it. */
    public static int getEnchantmentLevel(Level level, ResourceKey<Enchantment> enchantment, ItemStack stack) {
        return level.registryAccess().registry(Registries.ENCHANTMENT)
                .flatMap(registry -> registry.getHolder(enchantment))
                .map(holder -> stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(holder))
                .orElse(0);
    }
}
