package dev.jalritor.gearevolution.awakening;

import dev.jalritor.gearevolution.config.GearRuntimeConfig;
import dev.jalritor.gearevolution.integration.GearStackTuning;
import dev.jalritor.gearevolution.reconcile.GearMigrationStorage;
import dev.jalritor.gearevolution.trait.GearTraitApplicator;
import dev.jalritor.gearevolution.trait.GearTraitStorage;

import io.github.manasmods.tensura.data.existence.gear.GearExistenceData;
import io.github.manasmods.tensura.registry.data.TensuraCustomData;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class NativeAwakeningGain {

    private NativeAwakeningGain() {}

    /**
     * Re-applies the awakening- and trait-scaled EP gain to a migrated Tensura stack whose
     * item is not a recognized owned row. The base gain comes from the matching gear
     * existence row, never from the stack's current EP_GAIN, so repeated calls do not
     * compound the awakening multiplier.
     */
    public static void apply(Level level, ItemStack stack) {
        // Only stacks that went through stat migration are handled.
        if (stack.isEmpty() || GearMigrationStorage.statMigrationVersion(stack) <= 0) {
            return;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Only Tensura items that are not recognized owned rows are handled here.
        if (!id.getNamespace().equals("tensura") || GearStackTuning.isRecognizedOwnedRow(id)) {
            return;
        }
        // Without the gear existence registry the stack is left as is.
        Registry<GearExistenceData> registry = level.registryAccess()
            .registry(TensuraCustomData.GEAR_EXISTENCE).orElse(null);
        if (registry == null) {
            return;
        }
        double max = stack.getOrDefault(TensuraDataComponents.MAX_EP.get(), 0.0D);
        // The row must match both the item and the stack's exact max EP. If several match, the
        // last one in registry order wins, and no match is a no-op.
        GearExistenceData data = registry.stream()
            .filter(row -> row.gear().equals(id) && row.maxEP() == max)
            .reduce((first, last) -> last)
            .orElse(null);
        if (data == null) {
            return;
        }
        // A disabled family gets the raw row gain, with no awakening or trait scaling.
        boolean enabled = GearRuntimeConfig.isFamilyEnabled(id);
        double base = enabled ? AwakeningScaling.configuredGain(stack, data.epGain()) : data.epGain();
        double factor = enabled && GearRuntimeConfig.enableTraits
            ? GearTraitApplicator.epGainMultiplier(stack) : 1.0D;
        // With row gain 2, awakening multiplier 1.5 and trait factor 1.2, the base is 3 and the
        // gain is 3.6.
        double gain = base * factor;
        // A non-finite or negative result leaves the stack unchanged.
        if (!Double.isFinite(base) || !Double.isFinite(gain) || base < 0 || gain < 0) {
            return;
        }
        // Only write values that actually changed.
        if (!GearTraitStorage.hasBaseEpGain(stack)
                || GearTraitStorage.getBaseEpGainOr(stack, 0.0D) != base) {
            GearTraitStorage.putBaseEpGain(stack, base);
        }
        if (stack.getOrDefault(TensuraDataComponents.EP_GAIN.get(), 0.0D) != gain) {
            stack.set(TensuraDataComponents.EP_GAIN.get(), gain);
        }
    }
}
