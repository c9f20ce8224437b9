/*
 * Decides whether the stack that started breaking a block and the stack now held count as the same
 * tool, comparing item and components after removing damage, custom data and the Tensura EP and
 * evolution components. The removal works on copies, so neither caller stack is changed, and wear
 * or EP changes during mining still count as the same tool.
 */
package dev.jalritor.gearevolution.integration;

import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

public final class MiningResetPolicy {
    private MiningResetPolicy() {}

    public static boolean sameMiningTool(ItemStack destroying, ItemStack held) {
        return sameMiningTool(destroying, held, ignoredComponents());
    }

    static boolean sameMiningTool(ItemStack destroying, ItemStack held, List<DataComponentType<?>> ignored) {
        // An empty stack on either side or a different item never matches.
        if (destroying.isEmpty() || held.isEmpty() || !ItemStack.isSameItem(destroying, held)) return false;
        ItemStack destroyingCopy = destroying.copy();
        ItemStack heldCopy = held.copy();
        for (DataComponentType<?> type : ignored) {
            destroyingCopy.remove(type);
            heldCopy.remove(type);
        }
        return ItemStack.isSameItemSameComponents(destroyingCopy, heldCopy);
    }

    private static List<DataComponentType<?>> ignoredComponents() {
        return List.of(
                DataComponents.DAMAGE,
                DataComponents.CUSTOM_DATA,
                TensuraDataComponents.EP.get(),
                TensuraDataComponents.EP_DURABILITY.get(),
                TensuraDataComponents.MAX_EP.get(),
                TensuraDataComponents.EP_GAIN.get(),
                TensuraDataComponents.EVOLUTION.get(),
                TensuraDataComponents.UNIQUE_EVOLUTIONS.get()
        );
    }
}
