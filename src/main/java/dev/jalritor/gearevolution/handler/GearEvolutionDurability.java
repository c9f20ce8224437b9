/*
 * Clears all damage on a freshly evolved stack, with the decision kept in a predicate over plain
 * values so it can be checked without a real stack.
 */
package dev.jalritor.gearevolution.handler;

import net.minecraft.world.item.ItemStack;

public final class GearEvolutionDurability {
    private GearEvolutionDurability() {
    }

    public static void repairAfterEvolution(ItemStack stack) {
        if (shouldRepairAfterEvolution(stack.isEmpty(), stack.isDamageableItem(), stack.getDamageValue())) {
            stack.setDamageValue(0);
        }
    }

    /**
     * Empty stacks, items that cannot take damage and stacks already at 0 are left untouched.
     */
    static boolean shouldRepairAfterEvolution(boolean empty, boolean damageable, int damageValue) {
        return !empty && damageable && damageValue > 0;
    }
}
