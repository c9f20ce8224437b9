// Stand-in for Minecraft 1.21.1: the vanilla item data component types.
package net.minecraft.core.component;

import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    /**
     * Each type here is only a name, while the game registers each one with a codec.
     */
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("minecraft:custom_data");
    public static final DataComponentType<Integer> MAX_STACK_SIZE = new DataComponentType<>("minecraft:max_stack_size");
    public static final DataComponentType<Integer> MAX_DAMAGE = new DataComponentType<>("minecraft:max_damage");
    public static final DataComponentType<Integer> DAMAGE = new DataComponentType<>("minecraft:damage");
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = new DataComponentType<>("minecraft:enchantments");
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS =
            new DataComponentType<>("minecraft:attribute_modifiers");

    private DataComponents() {
    }
}
