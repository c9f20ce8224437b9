/*
 * Accepts a stack only if it is non-empty, cannot stack above one and holds exactly one item.
 */
package dev.jalritor.gearevolution.integration;

import net.minecraft.world.item.ItemStack;

public final class GearEligibility {
    private GearEligibility() {}

    public static boolean singleGear(ItemStack stack) {
        return !stack.isEmpty()
                && stack.getMaxStackSize() == 1
                && stack.getCount() == 1;
    }
}
