/*
 * Reads and writes the per-stack trait record inside the CUSTOM_DATA component, under one compound
 * root. Each read copies the tag and falls back to an empty list or the caller's default when the
 * component, the root compound or the key is missing. Each write copies the tag, edits or creates
 * the root, and sets a new CustomData, keeping other keys in both the custom data and the root
 * compound. Trait ids are stored as strings and parsed leniently, so unreadable entries are
 * skipped on read and disappear when the list is next rewritten from a read, as appendTrait does.
 */
package dev.jalritor.gearevolution.trait;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Persisted trait data on {@link net.minecraft.core.component.DataComponents#CUSTOM_DATA}.
 * Single tag root: {@code Gearevolution: { Traits: ListTag<String>, TraitBaseEPGain, ToolSpecialization }}.
 */
public final class GearTraitStorage {
    private static final String ROOT = "Gearevolution";
    private static final String TRAITS = "Traits";
    private static final String BASE_EP_GAIN = "TraitBaseEPGain";
    private static final String TOOL_SPECIALIZATION = "ToolSpecialization";

    private GearTraitStorage() {}

    public static List<ResourceLocation> readTraitIds(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return List.of();
        }
        CompoundTag tag = data.copyTag();
        // A root key holding a value of another type is treated as absent.
        if (!tag.contains(ROOT, Tag.TAG_COMPOUND)) {
            return List.of();
        }
        CompoundTag ge = tag.getCompound(ROOT);
        if (!ge.contains(TRAITS, Tag.TAG_LIST)) {
            return List.of();
        }
        // A Traits list whose elements are not strings reads as empty.
        ListTag list = ge.getList(TRAITS, Tag.TAG_STRING);
        List<ResourceLocation> out = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            parseStoredTraitId(list.getString(i)).ifPresent(out::add);
        }
        // The list is unmodifiable, so callers that need to edit it copy it first, as appendTrait
        // does.
        return Collections.unmodifiableList(out);
    }

    /** Parser for a single entry of the Traits list; invalid entries yield empty. */
    static Optional<ResourceLocation> parseStoredTraitId(String raw) {
        // Null and blank strings are rejected without attempting to parse them.
        if (raw == null || raw.isBlank()) {
            return Optional.empty();
        }
        try {
            return Optional.of(ResourceLocation.parse(raw));
        } catch (RuntimeException ignored) {
            // A single corrupt entry should not erase the rest of the item's traits.
            return Optional.empty();
        }
    }

    /**
     * Duplicates and a full list leave the stack untouched, and a maxTraits of zero or less never
     * appends. The rewrite is built from readTraitIds, so unparseable stored entries are dropped.
     */
    public static void appendTrait(ItemStack stack, ResourceLocation id, int maxTraits) {
        List<ResourceLocation> cur = new ArrayList<>(readTraitIds(stack));
        if (cur.contains(id)) {
            return;
        }
        if (cur.size() >= maxTraits) {
            return;
        }
        cur.add(id);
        writeAll(stack, cur);
    }

    /**
     * Replaces the whole Traits list with the given ids in order, with no duplicate or cap check.
     */
    public static void writeAll(ItemStack stack, List<ResourceLocation> ids) {
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        CompoundTag ge = root.contains(ROOT, Tag.TAG_COMPOUND) ? root.getCompound(ROOT) : new CompoundTag();
        ListTag list = new ListTag();
        for (ResourceLocation id : ids) {
            list.add(StringTag.valueOf(id.toString()));
        }
        ge.put(TRAITS, list);
        root.put(ROOT, ge);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }

    /** Baseline EP before trait multipliers (absent in NBT = not initialized). */
    public static boolean hasBaseEpGain(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return false;
        }
        CompoundTag tag = data.copyTag();
        if (!tag.contains(ROOT, Tag.TAG_COMPOUND)) {
            return false;
        }
        CompoundTag ge = tag.getCompound(ROOT);
        // Both double and float tags count as a stored baseline.
        return ge.contains(BASE_EP_GAIN, Tag.TAG_DOUBLE) || ge.contains(BASE_EP_GAIN, Tag.TAG_FLOAT);
    }

    public static double getBaseEpGainOr(ItemStack stack, double def) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return def;
        }
        CompoundTag tag = data.copyTag();
        if (!tag.contains(ROOT, Tag.TAG_COMPOUND)) {
            return def;
        }
        CompoundTag ge = tag.getCompound(ROOT);
        // Any tag type passes this check; getDouble yields 0.0 for a non-numeric value, whereas
        // hasBaseEpGain accepts only double or float tags.
        if (!ge.contains(BASE_EP_GAIN)) {
            return def;
        }
        return ge.getDouble(BASE_EP_GAIN);
    }

    /**
     * Only a double-typed baseline blocks the write here, so a float-typed baseline is replaced by
     * currentEpGain.
     */
    public static void ensureBaseEpGain(ItemStack stack, double currentEpGain) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag root = (data == null ? CustomData.EMPTY : data).copyTag();
        if (root.contains(ROOT, Tag.TAG_COMPOUND)) {
            CompoundTag ge = root.getCompound(ROOT);
            if (!ge.contains(BASE_EP_GAIN, Tag.TAG_DOUBLE)) {
                ge.putDouble(BASE_EP_GAIN, currentEpGain);
            }
            root.put(ROOT, ge);
        } else {
            CompoundTag ge = new CompoundTag();
            ge.putDouble(BASE_EP_GAIN, currentEpGain);
            root.put(ROOT, ge);
        }
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }

    /**
     * Unlike ensureBaseEpGain, this overwrites any existing baseline.
     */
    public static void putBaseEpGain(ItemStack stack, double value) {
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        CompoundTag ge = root.contains(ROOT, Tag.TAG_COMPOUND) ? root.getCompound(ROOT) : new CompoundTag();
        ge.putDouble(BASE_EP_GAIN, value);
        root.put(ROOT, ge);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }

    public static String getToolSpecializationOr(ItemStack stack, String def) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return def;
        }
        CompoundTag tag = data.copyTag();
        if (!tag.contains(ROOT, Tag.TAG_COMPOUND)) {
            return def;
        }
        CompoundTag ge = tag.getCompound(ROOT);
        if (!ge.contains(TOOL_SPECIALIZATION, Tag.TAG_STRING)) {
            return def;
        }
        return ge.getString(TOOL_SPECIALIZATION);
    }

    /**
     * Only the empty string counts as none here, while setToolSpecialization refuses to store
     * blank values.
     */
    public static boolean hasToolSpecialization(ItemStack stack) {
        return !"".equals(getToolSpecializationOr(stack, ""));
    }

    public static void setToolSpecialization(ItemStack stack, String specializationId) {
        // Empty stacks and null or blank ids leave the stack unchanged.
        if (stack.isEmpty()) {
            return;
        }
        if (specializationId == null || specializationId.isBlank()) {
            return;
        }
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        CompoundTag ge = root.contains(ROOT, Tag.TAG_COMPOUND) ? root.getCompound(ROOT) : new CompoundTag();
        // The value is trimmed before storing, so " pickaxe_speed " is saved as "pickaxe_speed".
        ge.putString(TOOL_SPECIALIZATION, specializationId.trim());
        root.put(ROOT, ge);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }
}
