// Stand-in for NeoForge: an indexed item container whose slots can be read and set.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandlerModifiable {
    ItemStack getStackInSlot(int slot);

    void setStackInSlot(int slot, ItemStack stack);
}
