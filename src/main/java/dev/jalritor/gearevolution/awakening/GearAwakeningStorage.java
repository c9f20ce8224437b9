package dev.jalritor.gearevolution.awakening;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Keeps the awakening count in the stack's custom data at Gearevolution, then Awakening, then
 * Count.
 */
public final class GearAwakeningStorage {

    private static final String ROOT = "Gearevolution";
    private static final String AWAKENING = "Awakening";
    private static final String COUNT = "Count";

    private GearAwakeningStorage() {
    }

    public static int getCount(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return 0;
        }
        // Reads from a copied tag, so the stack is never changed; any missing layer yields 0.
        CompoundTag tag = data.copyTag();
        if (!tag.contains(ROOT, Tag.TAG_COMPOUND)) {
            return 0;
        }
        CompoundTag ge = tag.getCompound(ROOT);
        if (!ge.contains(AWAKENING, Tag.TAG_COMPOUND)) {
            return 0;
        }
        return ge.getCompound(AWAKENING).getInt(COUNT);
    }

    public static void setCount(ItemStack stack, int count) {
        // Edits a copy and writes it back with set, keeping other keys under the root compound
        // while replacing the whole Awakening compound; negative counts are stored as 0.
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        CompoundTag ge = root.contains(ROOT, Tag.TAG_COMPOUND) ? root.getCompound(ROOT) : new CompoundTag();
        CompoundTag aw = new CompoundTag();
        aw.putInt(COUNT, Math.max(0, count));
        ge.put(AWAKENING, aw);
        root.put(ROOT, ge);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }
}
