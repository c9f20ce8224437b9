/*
 * Reads and writes per-item milestone counters stored as nested compounds in an item stack's
 * custom data component. Readers walk root, then Milestones, then the kills entry or the
 * BreakCounts map, and return 0 as soon as any level is missing. Writers take a copy of the whole
 * custom data, create any missing levels, put every level back into its parent and set a new
 * component on the stack. Other custom data keys are carried over unchanged. Break counts are
 * keyed by the block id's full string form.
 */
package dev.jalritor.gearevolution.milestone;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Persists per-item milestone progress under custom data:
 * {@code root.Gearevolution.Milestones.Kills}
 * {@code root.Gearevolution.Milestones.BreakCounts.&lt;blockId&gt;}
 */
public final class GearMilestoneStorage {

    private static final String ROOT = "Gearevolution";
    private static final String MILESTONES = "Milestones";
    private static final String KILLS = "Kills";
    private static final String BREAK_COUNTS = "BreakCounts";

    private GearMilestoneStorage() {}

    public static int getKills(ItemStack stack) {
        return getMilestoneInt(stack, KILLS);
    }

    public static void addKills(ItemStack stack, int delta) {
        // Zero or negative deltas are ignored, so this call can only raise the count; an empty
        // stack is never given data.
        if (stack.isEmpty() || delta <= 0) return;
        setMilestoneInt(stack, KILLS, getKills(stack) + delta);
    }

    public static int getBlockBreakCount(ItemStack stack, ResourceLocation blockId) {
        if (stack.isEmpty()) return 0;
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return 0;
        // The reads below run on this copy; nothing is written back, so a lookup never changes the
        // stack.
        CompoundTag tag = data.copyTag();
        if (!tag.contains(ROOT, Tag.TAG_COMPOUND)) return 0;
        CompoundTag ge = tag.getCompound(ROOT);
        if (!ge.contains(MILESTONES, Tag.TAG_COMPOUND)) return 0;
        CompoundTag ms = ge.getCompound(MILESTONES);
        if (!ms.contains(BREAK_COUNTS, Tag.TAG_COMPOUND)) return 0;
        CompoundTag bc = ms.getCompound(BREAK_COUNTS);
        // An absent block key reads as 0, so an unbroken block counts as zero. The key is the full
        // id string, for example "minecraft:stone".
        return bc.getInt(blockId.toString());
    }

    public static void addBlockBreak(ItemStack stack, ResourceLocation blockId, int delta) {
        if (stack.isEmpty() || delta <= 0) return;
        // Starting from the existing custom data, or an empty one, keeps every unrelated key when
        // the component is replaced below.
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        CompoundTag ge = root.contains(ROOT, Tag.TAG_COMPOUND) ? root.getCompound(ROOT) : new CompoundTag();
        CompoundTag ms = ge.contains(MILESTONES, Tag.TAG_COMPOUND) ? ge.getCompound(MILESTONES) : new CompoundTag();
        CompoundTag bc = ms.contains(BREAK_COUNTS, Tag.TAG_COMPOUND) ? ms.getCompound(BREAK_COUNTS) : new CompoundTag();
        String key = blockId.toString();
        // Worked example: on a stack with no custom data, adding 3 for "minecraft:stone" reads 0
        // and stores 3; adding 2 later gives 5.
        int next = bc.getInt(key) + delta;
        bc.putInt(key, next);
        // Each level is put back into its parent because compounds created above for missing
        // levels are not attached yet. The final set is needed because every change so far was
        // made on a copy.
        ms.put(BREAK_COUNTS, bc);
        ge.put(MILESTONES, ms);
        root.put(ROOT, ge);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }

    /** Short summary of block break counts (at most four entries, then an ellipsis). */
    public static String summarizeBlockBreaksForInspect(ItemStack stack) {
        if (stack.isEmpty()) return "";
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return "";
        CompoundTag tag = data.copyTag();
        if (!tag.contains(ROOT, Tag.TAG_COMPOUND)) {
            return "";
        }
        CompoundTag ge = tag.getCompound(ROOT);
        if (!ge.contains(MILESTONES, Tag.TAG_COMPOUND)) {
            return "";
        }
        CompoundTag ms = ge.getCompound(MILESTONES);
        if (!ms.contains(BREAK_COUNTS, Tag.TAG_COMPOUND)) {
            return "";
        }
        CompoundTag bc = ms.getCompound(BREAK_COUNTS);
        // An existing but empty BreakCounts map yields an empty string, the same as a missing one.
        if (bc.isEmpty()) return "";
        List<String> parts = new ArrayList<>();
        int i = 0;
        for (String k : bc.getAllKeys()) {
            // The counter is checked before the entry is added, so the first four keys are shown
            // and a fifth triggers the ellipsis. Six keys give four "id=count" parts then "…".
            // Exactly four keys end the loop with no ellipsis.
            if (i++ >= 4) {
                parts.add("…");
                break;
            }
            parts.add(k + "=" + bc.getInt(k));
        }
        return String.join(", ", parts);
    }

    /**
     * Removes only the Milestones subtree and keeps any other data under the root key. The root
     * key itself is dropped once it becomes empty.
     */
    public static void clear(ItemStack stack) {
        if (stack.isEmpty()) return;
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // With no root compound there is nothing to clear, and the stack is left untouched.
        if (!root.contains(ROOT, Tag.TAG_COMPOUND)) return;
        CompoundTag ge = root.getCompound(ROOT);
        ge.remove(MILESTONES);
        if (ge.isEmpty()) {
            root.remove(ROOT);
        } else {
            root.put(ROOT, ge);
        }
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }

    /**
     * Returns 0 when the component, the root compound, the Milestones compound or the key is
     * missing.
     */
    private static int getMilestoneInt(ItemStack stack, String key) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return 0;
        CompoundTag tag = data.copyTag();
        if (!tag.contains(ROOT, Tag.TAG_COMPOUND)) return 0;
        CompoundTag ge = tag.getCompound(ROOT);
        if (!ge.contains(MILESTONES, Tag.TAG_COMPOUND)) return 0;
        CompoundTag ms = ge.getCompound(MILESTONES);
        return ms.getInt(key);
    }

    /**
     * Overwrites the value instead of adding to it; the caller computes the new total.
     */
    private static void setMilestoneInt(ItemStack stack, String key, int value) {
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        CompoundTag ge = root.contains(ROOT, Tag.TAG_COMPOUND) ? root.getCompound(ROOT) : new CompoundTag();
        CompoundTag ms = ge.contains(MILESTONES, Tag.TAG_COMPOUND) ? ge.getCompound(MILESTONES) : new CompoundTag();
        ms.putInt(key, value);
        ge.put(MILESTONES, ms);
        root.put(ROOT, ge);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }
}
