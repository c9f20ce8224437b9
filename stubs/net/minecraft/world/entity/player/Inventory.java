// Stand-in for Minecraft 1.21.1: a player's inventory: 36 main slots (0-8 hotbar), 4 armour, 1 offhand.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;

    public final List<ItemStack> items = emptyList(INVENTORY_SIZE);
    /** Indexed feet, legs, chest, head. */
    public final List<ItemStack> armor = emptyList(4);
    public final List<ItemStack> offhand = emptyList(1);
    /** The selected hotbar slot, 0 to 8. */
    public int selected;
    public Inventory() {
    }

    private static List<ItemStack> emptyList(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
        return Arrays.asList(stacks);
    }

    /**
     * Reads whatever slot is selected; the game returns an empty stack unless the selection is a
     * hotbar slot, 0 to 8.
     */
    public ItemStack getSelected() {
        return items.get(selected);
    }

    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    /** Slots run through main items, then armour, then offhand. */
    public ItemStack getItem(int slot) {
        List<ItemStack> list = listFor(slot);
        return list == null ? ItemStack.EMPTY : list.get(indexIn(slot));
    }

    private List<ItemStack> listFor(int slot) {
        // A negative slot gives an empty stack here; the game throws instead.
        if (slot < 0) {
            return null;
        }
        if (slot < items.size()) {
            return items;
        }
        if (slot < items.size() + armor.size()) {
            return armor;
        }
        return slot < getContainerSize() ? offhand : null;
    }

    private int indexIn(int slot) {
        if (slot < items.size()) {
            return slot;
        }
        if (slot < items.size() + armor.size()) {
            return slot - items.size();
        }
        return slot - items.size() - armor.size();
    }
}
