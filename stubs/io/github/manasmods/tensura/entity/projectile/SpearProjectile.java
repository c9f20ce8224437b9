// Stand-in for Tensura: a thrown spear; the weapon stack it carries comes back on pickup.
package io.github.manasmods.tensura.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SpearProjectile extends AbstractArrow {
    public SpearProjectile(EntityType<? extends SpearProjectile> type, Level level, ItemStack sourceItem) {
        super(type, level, sourceItem);
    }

    public void setSourceItem(ItemStack stack) {
        setPickupItemStack(stack);
    }
}
