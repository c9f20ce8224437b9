// Stand-in for Minecraft 1.21.1: an item type with its default data components.
package net.minecraft.world.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) {
        this.components = Collections.unmodifiableMap(new LinkedHashMap<>(properties.components));
    }

    /** The item's default (prototype) components. */
    public Map<DataComponentType<?>, Object> components() {
        return components;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        return (ItemAttributeModifiers) components.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
    }

    /** NeoForge's stack-aware variant; the stack does not change the defaults here. */
    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        return getDefaultAttributeModifiers();
    }

    @Override
    public Item asItem() {
        return this;
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    @Override
    public String toString() {
        return BuiltInRegistries.ITEM.getKey(this).toString();
    }

    /**
     * Has no members here; the game's context offers registry access, tick rate and map data.
     */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }

    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

        /** Every item starts with the game's common defaults: a stack size of 64 and no attribute modifiers. */
        public Properties() {
            // Only these two are set; the game's common defaults also give every item empty
            // enchantments and lore, a common rarity and a repair cost of 0.
            components.put(DataComponents.MAX_STACK_SIZE, 64);
            components.put(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public Properties durability(int maxDamage) {
            components.put(DataComponents.MAX_DAMAGE, maxDamage);
            components.put(DataComponents.MAX_STACK_SIZE, 1);
            components.put(DataComponents.DAMAGE, 0);
            return this;
        }
    }
}
