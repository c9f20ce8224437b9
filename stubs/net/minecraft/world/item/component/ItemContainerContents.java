// Stand-in for Minecraft 1.21.1: the items of a container kept on an item stack, slot by slot.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    public static ItemContainerContents fromItems(List<ItemStack> items) {
        // Keeps trailing empty slots, so contents that differ only by them are unequal here; the
        // game trims them and gives EMPTY when every slot is empty.
        List<ItemStack> copies = new ArrayList<>();
        for (ItemStack stack : items) {
            copies.add(stack.copy());
        }
        return new ItemContainerContents(List.copyOf(copies));
    }

    /** Copies the items into the list, slot by slot. */
    public void copyInto(List<ItemStack> out) {
        for (int slot = 0; slot < out.size(); slot++) {
            out.set(slot, slot < items.size() ? items.get(slot).copy() : ItemStack.EMPTY);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemContainerContents other) || other.items.size() != items.size()) {
            return false;
        }
        for (int slot = 0; slot < items.size(); slot++) {
            if (!ItemStack.matches(items.get(slot), other.items.get(slot))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return items.size();
    }

    /** The filled slots, e.g. {0: 5 minecraft:dirt}. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (int slot = 0; slot < items.size(); slot++) {
            if (!items.get(slot).isEmpty()) {
                sb.append(sb.length() > 1 ? ", " : "").append(slot).append(": ").append(items.get(slot));
            }
        }
        return sb.append('}').toString();
    }
}
