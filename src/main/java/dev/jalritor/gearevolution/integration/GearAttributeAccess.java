/*
 * Returns a stack's attribute modifiers: its own component when that lists any, otherwise the
 * output of a replaceable default reader that starts as the item's defaults. The reader is a
 * volatile static, so one installed by setDefaultReader is seen by later reads on other threads.
 */
package dev.jalritor.gearevolution.integration;

import java.util.Objects;
import java.util.function.Function;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class GearAttributeAccess {
    private static volatile Function<ItemStack, ItemAttributeModifiers> defaults =
            stack -> stack.getItem().getDefaultAttributeModifiers();

    private GearAttributeAccess() {}

    public static void setDefaultReader(Function<ItemStack, ItemAttributeModifiers> reader) {
        defaults = Objects.requireNonNull(reader);
    }

    public static ItemAttributeModifiers read(ItemStack stack) {
        ItemAttributeModifiers stored = stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        // A missing component reads as EMPTY, which has no modifiers, so it also reaches the
        // reader.
        if (!stored.modifiers().isEmpty()) return stored;
        ItemAttributeModifiers fallback = defaults.apply(stack);
        // Keep the stored component's hidden tooltip flag on the default modifiers.
        return stored.showInTooltip() ? fallback : new ItemAttributeModifiers(fallback.modifiers(), false);
    }
}
