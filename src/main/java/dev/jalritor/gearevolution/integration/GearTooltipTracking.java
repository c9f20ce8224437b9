/*
 * Stores per-stack chain tracking and tooltip presentation state in a Gearevolution compound
 * inside the stack's custom data. update switches a chain between tracked and suppressed and
 * refreshes the presentation keys, while writeNativePresentation refreshes only the presentation
 * keys with zero branches. The read helpers go through presentation, which discards keys written
 * for a chain other than the stack's effective chain id, so stale state reads as absent. Writers
 * compare against a snapshot and set the component only when the tag changed.
 */
package dev.jalritor.gearevolution.integration;

import dev.jalritor.gearevolution.chain.ChainEvolutionResolver;
import dev.jalritor.gearevolution.compat.TravelersBackpackEvolutionCompat;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;
import dev.jalritor.gearevolution.reconcile.GearMigrationStorage;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class GearTooltipTracking {
    private static final String ROOT = "Gearevolution";
    private static final String TRACKED_CHAIN = "TrackedChain";
    private static final String SUPPRESSED_CHAIN = "SuppressedChain";

    private GearTooltipTracking() {}

    public static boolean isTracked(ItemStack stack, ResourceLocation chainId) {
        if (chainId == null) return false;
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return root.contains(ROOT, Tag.TAG_COMPOUND)
                && chainId.toString().equals(root.getCompound(ROOT).getString(TRACKED_CHAIN));
    }

    public static boolean update(ItemStack stack, ResourceLocation chainId, boolean enabled) {
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        CompoundTag before = root.copy();
        // When present, owned is the nested compound itself, so edits to it change root as well.
        CompoundTag owned = root.contains(ROOT, Tag.TAG_COMPOUND) ? root.getCompound(ROOT) : new CompoundTag();
        if (enabled) {
            owned.putString(TRACKED_CHAIN, chainId.toString());
            owned.remove(SUPPRESSED_CHAIN);
            root.put(ROOT, owned);
        } else {
            owned.remove(TRACKED_CHAIN);
            owned.putString(SUPPRESSED_CHAIN, chainId.toString());
            if (owned.isEmpty()) root.remove(ROOT);
            else root.put(ROOT, owned);
        }
        // Putting owned back here means the presentation keys written next always land in root, on
        // the disable path too.
        root.put(ROOT, owned);
        // Branch counts come from the resolver only when enabling; a disabled chain records 0.
        putPresentation(owned, chainId, enabled, enabled ? ChainEvolutionResolver.addonBranchCount(chainId, stack) : 0);
        // An unchanged tag returns false and leaves the stack as it was; true means the custom
        // data was replaced or removed.
        if (root.equals(before)) return false;
        if (root.isEmpty()) stack.remove(DataComponents.CUSTOM_DATA);
        else stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        return true;
    }

    public static boolean isSuppressed(ItemStack stack, ResourceLocation chainId) {
        // Missing compounds and keys read as empty values, so a stack without stored state is not
        // suppressed.
        return chainId.toString().equals(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getCompound(ROOT).getString(SUPPRESSED_CHAIN));
    }

    public static void writeNativePresentation(ItemStack stack, ResourceLocation chainId, boolean enabled) {
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        CompoundTag before = root.copy();
        CompoundTag owned = root.getCompound(ROOT);
        putPresentation(owned, chainId, enabled, 0);
        root.put(ROOT, owned);
        if (!root.equals(before)) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }

    private static void putPresentation(CompoundTag owned, ResourceLocation id, boolean enabled, int branches) {
        owned.putString("PresentationChain", id.toString());
        owned.putBoolean("PresentationEnabled", enabled);
        owned.putBoolean("PresentationTraits", enabled && GearRuntimeConfig.enableTraits);
        owned.putInt("PresentationBranches", branches);
    }

    private static CompoundTag presentation(ItemStack stack) {
        CompoundTag owned = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getCompound(ROOT);
        ResourceLocation id = TravelersBackpackEvolutionCompat.effectiveChainItemId(stack);
        // Presentation written for another chain id is replaced by an empty tag, so the readers
        // below fall back to their defaults.
        return id.toString().equals(owned.getString("PresentationChain")) ? owned : new CompoundTag();
    }

    public static boolean presentationDisabled(ItemStack stack) {
        CompoundTag data = presentation(stack);
        // Only an explicit false disables; with no stored presentation this returns false.
        return data.contains("PresentationEnabled") && !data.getBoolean("PresentationEnabled");
    }

    public static boolean traitsVisible(ItemStack stack) {
        CompoundTag data = presentation(stack);
        // Traits stay visible unless the presentation explicitly stores false.
        return !data.contains("PresentationTraits") || data.getBoolean("PresentationTraits");
    }

    public static int branchCount(ItemStack stack) {
        // getInt yields 0 when the key is missing.
        return presentation(stack).getInt("PresentationBranches");
    }

    public static boolean hasNativePresentation(ItemStack stack) {
        // Needs a stat migration version above zero as well as an explicitly stored enabled flag.
        return GearMigrationStorage.statMigrationVersion(stack) > 0
                && presentation(stack).getBoolean("PresentationEnabled");
    }
}
