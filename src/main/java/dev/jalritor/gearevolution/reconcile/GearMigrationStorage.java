/*
 * Keeps per-stack migration state inside the custom-data component, under a Gearevolution compound
 * that stores an integer version and the item id the stack had when it was stamped. Readers work
 * on copied tags and return 0 or null when data is missing. The writer rebuilds the whole tag and
 * replaces the component. isCurrentForItem combines both fields, so a stack that evolves into
 * another item stops counting as current even though its version is unchanged.
 */
package dev.jalritor.gearevolution.reconcile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class GearMigrationStorage {
    /**
     * Stacks stamped with a lower number fail isCurrentForItem and are migrated again.
     */
    public static final int CURRENT_STAT_MIGRATION_VERSION = 2;

    private static final String ROOT = "Gearevolution";
    private static final String STAT_MIGRATION_VERSION = "stat_migration_version";
    private static final String STAT_MIGRATION_ITEM = "stat_migration_item";

    private GearMigrationStorage() {}

    /**
     * Returns 0 for a null or empty stack, for missing data, and for a wrong tag type, so 0 means
     * unmigrated.
     */
    public static int statMigrationVersion(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return 0;
        }
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return 0;
        }
        CompoundTag root = data.copyTag();
        if (!root.contains(ROOT, Tag.TAG_COMPOUND)) {
            return 0;
        }
        CompoundTag gearEvolution = root.getCompound(ROOT);
        return gearEvolution.contains(STAT_MIGRATION_VERSION, Tag.TAG_INT)
                ? gearEvolution.getInt(STAT_MIGRATION_VERSION)
                : 0;
    }

    public static void writeCurrentStatMigrationVersion(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        // The tag is edited as a copy, and other keys in the custom data and the Gearevolution
        // compound are kept.
        CompoundTag root = stack.getOrDefault(
                DataComponents.CUSTOM_DATA,
                CustomData.EMPTY
        ).copyTag();
        CompoundTag gearEvolution = root.contains(ROOT, Tag.TAG_COMPOUND)
                ? root.getCompound(ROOT)
                : new CompoundTag();
        gearEvolution.putInt(STAT_MIGRATION_VERSION, CURRENT_STAT_MIGRATION_VERSION);
        // Records the item the stack has now, which is what later rebases use as the previous
        // item.
        gearEvolution.putString(
                STAT_MIGRATION_ITEM,
                BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()
        );
        root.put(ROOT, gearEvolution);
        // Replacing the whole component is needed because the edits were made on a copy.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }

    public static ResourceLocation migratedItem(ItemStack stack) {
        // Missing compounds or keys read as an empty compound and an empty string, so this chain
        // does not throw on an unstamped stack; the stack itself must not be null.
        String value = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag()
                .getCompound(ROOT)
                .getString(STAT_MIGRATION_ITEM);
        // Both an empty string and an id that tryParse cannot parse give null.
        return value.isEmpty() ? null : ResourceLocation.tryParse(value);
    }

    /**
     * For example, a stack with version 2 stamped as item A that is now item B returns false.
     */
    public static boolean isCurrentForItem(ItemStack stack) {
        return statMigrationVersion(stack) >= CURRENT_STAT_MIGRATION_VERSION
                && BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(
                migratedItem(stack));
    }
}
