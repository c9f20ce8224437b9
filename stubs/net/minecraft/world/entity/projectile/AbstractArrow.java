// Stand-in for Minecraft 1.21.1: an arrow-like projectile that remembers the stack it was fired from.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class AbstractArrow extends Entity {
    private ItemStack pickupItemStack;

    public AbstractArrow(EntityType<? extends AbstractArrow> type, Level level, ItemStack pickupItemStack) {
        super(type, level);
        this.pickupItemStack = pickupItemStack.copy();
    }

    public ItemStack getPickupItemStackOrigin() {
        return pickupItemStack;
    }

    /**
     * Keeps even an empty stack; the game substitutes the default pickup item.
     */
    protected void setPickupItemStack(ItemStack stack) {
        this.pickupItemStack = stack;
    }
}
