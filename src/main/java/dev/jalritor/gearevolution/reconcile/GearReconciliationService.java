/*
 * Brings a single gear stack's Tensura EP components and this mod's attribute modifiers into line
 * with the chain that applies to it: an addon datapack row, a builtin chain, or neither. reconcile
 * takes one of three paths. Ineligible stacks have all tracked data cleared. Stacks with no chain
 * are repaired and migrated. Chain-backed stacks go through resolveCore, enabledState,
 * simulateCore and applyCoreWrites, and then have milestones and traits reapplied. DRY_RUN mode
 * edits a copy, so the caller's stack is untouched while the result still reports the changes and
 * actions an APPLY run would make.
 */
package dev.jalritor.gearevolution.reconcile;

import dev.jalritor.gearevolution.GearEvolution;
import dev.jalritor.gearevolution.GearEvolutionServices;
import dev.jalritor.gearevolution.awakening.AwakeningScaling;
import dev.jalritor.gearevolution.awakening.NativeAwakeningGain;
import dev.jalritor.gearevolution.chain.AddonGearChainOverride;
import dev.jalritor.gearevolution.chain.BuiltinGearChain;
import dev.jalritor.gearevolution.chain.GearEvolutionChains;
import dev.jalritor.gearevolution.chain.GearEvolutionFamily;
import dev.jalritor.gearevolution.chain.RuntimeGearExistenceCatalog;
import dev.jalritor.gearevolution.compat.TravelersBackpackEvolutionCompat;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;
import dev.jalritor.gearevolution.integration.GearEligibility;
import dev.jalritor.gearevolution.integration.GearStackTuning;
import dev.jalritor.gearevolution.integration.GearTooltipTracking;
import dev.jalritor.gearevolution.trait.GearTraitApplicator;
import dev.jalritor.gearevolution.trait.GearTraitStorage;

import io.github.manasmods.tensura.handler.GearHandler;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class GearReconciliationService {

    private GearReconciliationService() {
    }

    /**
     * Returns true only for a single gear stack whose effective chain id has an addon row (when
     * datapack extensions are on), a builtin chain, or existing tooltip tracking; these are the
     * same three checks reconcile uses before clearing an ineligible stack.
     */
    public static boolean isRecognized(ItemStack stack) {
        Objects.requireNonNull(stack, "stack");
        if (!GearEligibility.singleGear(stack)) {
            return false;
        }
        ResourceLocation chainId = TravelersBackpackEvolutionCompat.effectiveChainItemId(stack);
        boolean addon = GearRuntimeConfig.enableDatapackChainExtensions
                && GearEvolutionServices.addonChains().get(chainId).isPresent();
        return addon
                || GearEvolutionChains.builtinFor(chainId) != null
                || GearTooltipTracking.isTracked(stack, chainId);
    }

    /**
     * Clears a stack of a recognized owned row whose family is disabled: all six core components
     * are removed, owned modifiers are stripped and tracking is turned off. Unlike reconcile's
     * disabled path, it never calls PausedEpStorage.pause first.
     */
    public static void clearDisabledOwnedStack(ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        ResourceLocation id = TravelersBackpackEvolutionCompat.effectiveChainItemId(stack);
        // Leaves the stack alone if the id is not an owned row or its family is still enabled.
        if (!GearStackTuning.isRecognizedOwnedRow(id) || GearRuntimeConfig.isFamilyEnabled(id)) {
            return;
        }
        applyCoreWrites(stack, CoreState.empty(), EnumSet.allOf(CoreField.class));
        stripOwnedModifierLayers(stack);
        GearTooltipTracking.update(stack, id, false);
    }

    /**
     * The six Tensura components the core step may write; a set of these tells applyCoreWrites
     * which components to touch and leaves all others as they are.
     */
    enum CoreField {
        EP,
        EP_DURABILITY,
        MAX_EP,
        EP_GAIN,
        EVOLUTION,
        UNIQUE_EVOLUTIONS
    }

    /**
     * Snapshot of the core components, in which an empty OptionalDouble or Optional means the
     * component is absent; uniqueEvolutions records only whether that component is present.
     */
    record CoreState(
            OptionalDouble ep,
            OptionalDouble durabilityEp,
            OptionalDouble maxEp,
            OptionalDouble epGain,
            Optional<ResourceLocation> evolution,
            boolean uniqueEvolutions) {

        CoreState {
            Objects.requireNonNull(ep, "ep");
            Objects.requireNonNull(durabilityEp, "durabilityEp");
            Objects.requireNonNull(maxEp, "maxEp");
            Objects.requireNonNull(epGain, "epGain");
            evolution = Objects.requireNonNull(evolution, "evolution");
        }

        /**
         * Represents a stack with none of the components, so applying it with every field selected
         * removes all six.
         */
        static CoreState empty() {
            return new CoreState(OptionalDouble.empty(), OptionalDouble.empty(), OptionalDouble.empty(),
                    OptionalDouble.empty(), Optional.empty(), false);
        }
    }

    /**
     * Target values from resolveCore; maxEp and epGain are already scaled and floored at zero,
     * while evolution is null when the family is disabled or target validation failed.
     */
    record CoreResolution(
            GearEvolutionFamily family,
            boolean enabled,
            double minEp,
            double maxEp,
            double epGain,
            ResourceLocation evolution) {

        CoreResolution {
            Objects.requireNonNull(family, "family");
        }
    }

    /**
     * Result of comparing current and target core state; sourceAfter is desired in APPLY mode and
     * original otherwise, and writes is stored as an immutable copy.
     */
    record CoreSimulation(
            CoreState original,
            CoreState desired,
            CoreState sourceAfter,
            Set<CoreField> writes) {

        CoreSimulation {
            Objects.requireNonNull(original, "original");
            Objects.requireNonNull(desired, "desired");
            Objects.requireNonNull(sourceAfter, "sourceAfter");
            writes = Set.copyOf(Objects.requireNonNull(writes, "writes"));
        }

        /**
         * True when at least one component differs, i.e. a write is pending.
         */
        boolean changed() {
            return !writes.isEmpty();
        }
    }

    public static GearReconciliationResult reconcile(ServerPlayer player, ItemStack stack,
            GearSlotContext context,
            ReconciliationMode mode) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(stack, "stack");
        Objects.requireNonNull(context, "context");
        Objects.requireNonNull(mode, "mode");

        // The registry id is taken before the empty check so that even the empty-stack result can
        // report it.
        ResourceLocation registryId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (stack.isEmpty()) {
            return new GearReconciliationResult(
                    false,
                    false,
                    registryId,
                    GearEvolutionFamily.NONE,
                    List.of(),
                    List.of());
        }

        // Snapshot taken before any edit, including repairSlotAndTier below, so changed covers
        // every write made on any path.
        ItemStack beforeSnapshot = stack.copy();
        ResourceLocation chainId = TravelersBackpackEvolutionCompat.effectiveChainItemId(stack);
        Optional<AddonGearChainOverride> addon = GearRuntimeConfig.enableDatapackChainExtensions
                ? GearEvolutionServices.addonChains().get(chainId)
                : Optional.empty();
        BuiltinGearChain builtin = GearEvolutionChains.builtinFor(chainId);

        if (!GearEligibility.singleGear(stack)) {
            // In DRY_RUN every edit goes to a copy; comparing that copy to the snapshot still
            // reports what APPLY would change.
            ItemStack invalid = mode == ReconciliationMode.DRY_RUN ? stack.copy() : stack;
            // Only stacks this mod knows about are cleared; other stackable items pass through
            // untouched.
            if (addon.isPresent() || builtin != null || GearTooltipTracking.isTracked(stack, chainId)) {
                applyCoreWrites(invalid, CoreState.empty(), EnumSet.allOf(CoreField.class));
                stripOwnedModifierLayers(invalid);
                GearTooltipTracking.update(invalid, chainId, false);
            }
            return new GearReconciliationResult(false, hasStackChanged(beforeSnapshot, invalid), chainId,
                    GearEvolutionFamily.resolve(chainId), List.of(),
                    List.of("ineligible:requires_single_nonstackable_gear"));
        }

        // No addon row and no builtin chain, but the stack may still carry tracking and components
        // from a chain that no longer resolves.
        if (addon.isEmpty() && builtin == null) {
            ItemStack repair = mode == ReconciliationMode.DRY_RUN ? stack.copy() : stack;
            if (GearTooltipTracking.isTracked(repair, chainId)) {
                stripOwnedModifierLayers(repair);
                // Old EP is read after the modifiers are stripped but before the components are
                // cleared, so it can be carried over.
                CoreState old = readCoreState(repair);
                applyCoreWrites(repair, CoreState.empty(), EnumSet.allOf(CoreField.class));
                // Native gear setup is rerun on the cleared stack. If it yields a positive MAX_EP,
                // the old EP and durability come back capped to it: old EP 500 with a new cap of
                // 300 gives 300, and a missing old value gives 0. Otherwise the components are
                // cleared again.
                GearHandler.initiateGearExistence(player.serverLevel(), repair);
                if (repair.getOrDefault(TensuraDataComponents.MAX_EP.get(), 0.0) > 0.0) {
                    double cap = repair.get(TensuraDataComponents.MAX_EP.get());
                    repair.set(TensuraDataComponents.EP.get(), Math.min(cap, old.ep().orElse(0.0)));
                    repair.set(TensuraDataComponents.EP_DURABILITY.get(),
                            Math.min(cap, old.durabilityEp().orElse(0.0)));
                    GearHandler.initiateGearEvolution(player.serverLevel(), repair);
                } else {
                    applyCoreWrites(repair, CoreState.empty(), EnumSet.allOf(CoreField.class));
                }
                GearTooltipTracking.update(repair, chainId, false);
            }
            // Legacy migration and native awakening run whether or not the stack was tracked.
            boolean migrated = GearLegacyStatMigration.repairTrackedItem(repair);
            NativeAwakeningGain.apply(player.serverLevel(), repair);
            // Only stacks already stamped with a stat migration version have their owned modifiers
            // rebuilt from traits and their native presentation written.
            if (GearMigrationStorage.statMigrationVersion(repair) > 0) {
                stripOwnedModifierLayers(repair);
                GearTraitApplicator.apply(context.equipmentSlot(), repair);
                GearTooltipTracking.writeNativePresentation(repair, chainId,
                        !GearTooltipTracking.isSuppressed(repair, chainId) && GearRuntimeConfig.isFamilyEnabled(chainId));
            }
            return new GearReconciliationResult(false, hasStackChanged(beforeSnapshot, repair), chainId,
                    GearEvolutionFamily.resolve(chainId),
                    migrated ? List.of("migrated:inherited_native_attributes") : List.of(), List.of());
        }

        GearEvolutionFamily family = GearEvolutionFamily.resolve(chainId);
        boolean enabled = GearRuntimeConfig.isFamilyEnabled(chainId);
        // Everything below edits working, which is a copy in DRY_RUN mode.
        ItemStack working = mode == ReconciliationMode.DRY_RUN ? stack.copy() : stack;
        TravelersBackpackEvolutionCompat.repairSlotAndTier(working);
        List<String> actions = new ArrayList<>();
        List<String> warnings = new ArrayList<>();
        // When disabled, validation is skipped and the result carries DISABLED_FAMILY, but no
        // warning is added; warnings appear only for enabled families with a bad target, as in
        // "evolution:" plus the failure name in lower case.
        EvolutionTargetValidator.Validation targetValidation = enabled
                ? EvolutionTargetValidator.resolveAndValidate(chainId, working)
                : new EvolutionTargetValidator.Validation(false, null, EvolutionTargetValidator.Failure.DISABLED_FAMILY);
        ResourceLocation resolvedEvolution = targetValidation.valid() ? targetValidation.target() : null;
        if (enabled && !targetValidation.valid()) {
            warnings.add("evolution:" + targetValidation.failure().name().toLowerCase());
        }

        CoreResolution resolution = resolveCore(addon, builtin, family, enabled, resolvedEvolution, working);
        // Native existence setup runs only when MAX_EP is absent, so existing progress is not
        // reinitialised.
        if (enabled && !working.has(TensuraDataComponents.MAX_EP.get())) {
            GearHandler.initiateGearExistence(player.serverLevel(), working);
        }
        if (enabled) {
            // Paused EP is restored before the state is read, so simulateCore treats the restored
            // values as current; they are clamped to the resolved maximum first.
            PausedEpStorage.resume(working).ifPresent(saved -> {
                PausedEpStorage.Paused restored = PausedEpStorage.clampToMax(saved, resolution.maxEp());
                working.set(TensuraDataComponents.EP.get(), restored.ep());
                working.set(TensuraDataComponents.EP_DURABILITY.get(), restored.durabilityEp());
                actions.add("restored:paused_ep");
            });
        }
        // Read after any resume and native setup, so the simulation compares against what the
        // stack actually holds now.
        CoreState beforeCore = readCoreState(working);
        if (!enabled) {
            // For a disabled family, current EP and durability are stored before simulateCore's
            // empty target removes them, allowing a later enable to resume them.
            PausedEpStorage.pause(working, beforeCore.ep(), beforeCore.durabilityEp());
        }
        // The write set holds only differing fields, so a stack that is already converged yields
        // no core writes and no core actions.
        CoreSimulation simulation = simulateCore(beforeCore, resolution, mode);
        applyCoreWrites(working, simulation.desired(), simulation.writes());
        for (CoreField field : simulation.writes()) {
            // Action names combine the prefix with the field, e.g. "converged:ep" or
            // "removed:max_ep".
            actions.add((enabled ? "converged:" : "removed:") + field.name().toLowerCase());
        }
        if (GearTooltipTracking.update(working, chainId, enabled)) {
            actions.add(enabled ? "converged:tooltip_tracking" : "removed:tooltip_tracking");
        }

        // Modifiers are captured after the core writes so that one comparison below detects
        // changes from stripping, migration, milestones or traits.
        ItemAttributeModifiers modifiersBefore = working.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS,
                ItemAttributeModifiers.EMPTY);
        if (!enabled) {
            stripOwnedModifierLayers(working);
        } else if (builtin != null) {
            // Milestones use the desired values, which are always present for an enabled family;
            // 0.0 is only a fallback.
            double ep = simulation.desired().ep().orElse(0.0);
            double maxEp = simulation.desired().maxEp().orElse(0.0);
            if (GearLegacyStatMigration.migrate(working, builtin, ep, maxEp)) {
                actions.add("migrated:legacy_stats");
            }
            GearStatMilestoneApplicator.reapply(working, builtin, ep, maxEp);
        }
        if (enabled) {
            // Base EP gain is overwritten only when the stack already stores one.
            if (GearTraitStorage.hasBaseEpGain(working)) {
                GearTraitStorage.putBaseEpGain(working, resolution.epGain());
            }
            GearTraitApplicator.apply(context.equipmentSlot(), working);
        }
        ItemAttributeModifiers modifiersAfter = working.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS,
                ItemAttributeModifiers.EMPTY);
        if (!modifiersBefore.equals(modifiersAfter)) {
            actions.add(enabled ? "converged:owned_modifiers" : "removed:owned_modifiers");
        }

        boolean changed = hasStackChanged(beforeSnapshot, working);
        GearEvolution.debugLog("Reconciled {} at {} (mode={}, changed={}, actions={}, warnings={})",
                chainId, context.label(), mode, changed, actions, warnings);
        return new GearReconciliationResult(true, changed, chainId, family, actions, warnings);
    }

    /**
     * Compares components and count separately because isSameItemSameComponents ignores count.
     */
    static boolean hasStackChanged(ItemStack before, ItemStack after) {
        Objects.requireNonNull(before, "before");
        Objects.requireNonNull(after, "after");
        return !ItemStack.isSameItemSameComponents(before, after)
                || before.getCount() != after.getCount();
    }

    /**
     * The desired state is the enabled target or, for a disabled family, an empty state that
     * removes everything. Each field is compared on presence and value; for example, before EP 10
     * and desired EP 10 add no write, while before EP absent and desired EP 200 add EP.
     */
    static CoreSimulation simulateCore(CoreState before, CoreResolution resolution,
            ReconciliationMode mode) {
        Objects.requireNonNull(before, "before");
        Objects.requireNonNull(resolution, "resolution");
        Objects.requireNonNull(mode, "mode");

        CoreState desired = resolution.enabled()
                ? enabledState(before, resolution)
                : CoreState.empty();
        EnumSet<CoreField> writes = EnumSet.noneOf(CoreField.class);
        addIfDifferent(writes, CoreField.EP, before.ep(), desired.ep());
        addIfDifferent(writes, CoreField.EP_DURABILITY, before.durabilityEp(), desired.durabilityEp());
        addIfDifferent(writes, CoreField.MAX_EP, before.maxEp(), desired.maxEp());
        addIfDifferent(writes, CoreField.EP_GAIN, before.epGain(), desired.epGain());
        if (!before.evolution().equals(desired.evolution())) {
            writes.add(CoreField.EVOLUTION);
        }
        // Desired uniqueEvolutions is false in both enabledState and empty, so this selects the
        // field exactly when the component is present.
        if (before.uniqueEvolutions() != desired.uniqueEvolutions()) {
            writes.add(CoreField.UNIQUE_EVOLUTIONS);
        }

        CoreState sourceAfter = mode == ReconciliationMode.APPLY ? desired : before;
        return new CoreSimulation(before, desired, sourceAfter, writes);
    }

    /**
     * Removes entries whose id is a milestone stat id or a "gearevolution:trait_" id and keeps all
     * others in order, along with the tooltip flag. The component is rewritten only when something
     * was removed.
     */
    static void stripOwnedModifierLayers(ItemStack stack) {
        ItemAttributeModifiers current = stack.get(DataComponents.ATTRIBUTE_MODIFIERS);
        if (current == null) {
            return;
        }
        List<ItemAttributeModifiers.Entry> kept = new ArrayList<>(current.modifiers().size());
        for (ItemAttributeModifiers.Entry entry : current.modifiers()) {
            ResourceLocation id = entry.modifier().id();
            boolean ownedStat = GearStatMilestoneApplicator.isOwnedModifierId(id);
            boolean ownedTrait = "gearevolution".equals(id.getNamespace())
                    && id.getPath().startsWith("trait_");
            if (!ownedStat && !ownedTrait) {
                kept.add(entry);
            }
        }
        if (kept.size() != current.modifiers().size()) {
            stack.set(DataComponents.ATTRIBUTE_MODIFIERS,
                    new ItemAttributeModifiers(List.copyOf(kept), current.showInTooltip()));
        }
    }

    /**
     * An addon row wins over the builtin chain. reconcile reaches this with an empty addon only
     * when builtin is non-null, which the builtin branch relies on.
     */
    private static CoreResolution resolveCore(Optional<AddonGearChainOverride> addon,
            BuiltinGearChain builtin, GearEvolutionFamily family, boolean enabled,
            ResourceLocation evolution, ItemStack stack) {
        if (addon.isPresent()) {
            AddonGearChainOverride row = addon.get();
            // Addon rows define absolute values; the config multipliers are not applied to them.
            return new CoreResolution(family, enabled, row.minEP(), Math.max(0.0, row.maxEP()),
                    AwakeningScaling.configuredGain(stack, Math.max(0.0, row.epGain())), evolution);
        }
        // A runtime catalog entry for the builtin item replaces its max, gain and min values. Max
        // is scaled by thresholdMultiplier and gain by killEpMultiplier, each then floored at
        // zero: raw max 1000 with multiplier 1.5 gives 1500. Min is neither scaled nor floored
        // here.
        Optional<RuntimeGearExistenceCatalog.Entry> runtime = GearEvolutionServices.runtimeGearExistence()
                .get(builtin.item());
        double rawMax = runtime.map(RuntimeGearExistenceCatalog.Entry::maxEp).orElse(builtin.baseMaxEP());
        double rawGain = runtime.map(RuntimeGearExistenceCatalog.Entry::epGain).orElse(builtin.epGain());
        double min = runtime.map(RuntimeGearExistenceCatalog.Entry::minEp).orElse(builtin.minEP());
        return new CoreResolution(family, enabled, min,
                Math.max(0.0, rawMax * GearRuntimeConfig.thresholdMultiplier),
                AwakeningScaling.configuredGain(stack,
                        Math.max(0.0, rawGain * GearRuntimeConfig.killEpMultiplier)),
                evolution);
    }

    /**
     * Builds the enabled target from current values. Example: max 1000 and min 200 give initial
     * 200. With both EP values absent, both become 200. With EP 50 and durability absent,
     * durability becomes 0. With EP absent and durability 80, EP becomes 80. A previous max of
     * 1500 counts as a decrease, so an EP of 1200 is clamped to 1000.
     */
    private static CoreState enabledState(CoreState before, CoreResolution resolution) {
        double resolvedMax = Math.max(0.0, resolution.maxEp());
        // Min EP is floored at zero and capped at the max; min 1200 with max 1000 gives 1000.
        double initialEp = Math.min(Math.max(0.0, resolution.minEp()), resolvedMax);
        boolean maximumDecreased = before.maxEp().isPresent()
                && resolvedMax < before.maxEp().orElseThrow();
        double missingEpInitial = before.durabilityEp().orElse(initialEp);
        // Minimum EP seeds the durability value only when both EP values are absent;
        // a missing EP falls back to an existing durability value.
        double missingDurabilityInitial = before.ep().isPresent() ? 0.0 : initialEp;
        OptionalDouble ep = convergeProgress(before.ep(), missingEpInitial, resolvedMax,
                maximumDecreased);
        OptionalDouble durability = convergeProgress(before.durabilityEp(), missingDurabilityInitial,
                resolvedMax, maximumDecreased);
        return new CoreState(ep, durability, OptionalDouble.of(resolvedMax),
                OptionalDouble.of(Math.max(0.0, resolution.epGain())),
                Optional.ofNullable(resolution.evolution()), false);
    }

    /**
     * Uses the current value, or initial when it is absent. NaN, infinite or negative values
     * become 0, and the result is always present, so the component is always written for an
     * enabled family.
     */
    private static OptionalDouble convergeProgress(OptionalDouble current, double initial,
            double resolvedMax, boolean maximumDecreased) {
        double value = current.orElse(initial);
        if (!Double.isFinite(value) || value < 0.0) {
            value = 0.0;
        }
        // Progress is clamped only when the maximum decreased; raising it never fills progress.
        return OptionalDouble.of(maximumDecreased ? Math.min(value, resolvedMax) : value);
    }

    private static void addIfDifferent(EnumSet<CoreField> writes, CoreField field,
            OptionalDouble before, OptionalDouble after) {
        if (!before.equals(after)) {
            writes.add(field);
        }
    }

    /**
     * Evolution is read only when the component exists, and uniqueEvolutions reflects presence
     * alone, never its content.
     */
    private static CoreState readCoreState(ItemStack stack) {
        return new CoreState(
                optionalDouble(stack, TensuraDataComponents.EP.get()),
                optionalDouble(stack, TensuraDataComponents.EP_DURABILITY.get()),
                optionalDouble(stack, TensuraDataComponents.MAX_EP.get()),
                optionalDouble(stack, TensuraDataComponents.EP_GAIN.get()),
                stack.has(TensuraDataComponents.EVOLUTION.get())
                        ? Optional.ofNullable(stack.get(TensuraDataComponents.EVOLUTION.get()))
                        : Optional.empty(),
                stack.has(TensuraDataComponents.UNIQUE_EVOLUTIONS.get()));
    }

    private static OptionalDouble optionalDouble(ItemStack stack,
            DataComponentType<Double> type) {
        // The 0.0 default is never used, because get runs only after has reports the component.
        return stack.has(type)
                ? OptionalDouble.of(stack.getOrDefault(type, 0.0))
                : OptionalDouble.empty();
    }

    /**
     * Touches only the selected fields; an absent desired value removes the component. A
     * UNIQUE_EVOLUTIONS write always removes it, matching the always-false desired flag.
     */
    private static void applyCoreWrites(ItemStack stack, CoreState desired,
            Set<CoreField> writes) {
        if (writes.contains(CoreField.EP)) {
            applyOptionalDouble(stack, TensuraDataComponents.EP.get(), desired.ep());
        }
        if (writes.contains(CoreField.EP_DURABILITY)) {
            applyOptionalDouble(stack, TensuraDataComponents.EP_DURABILITY.get(),
                    desired.durabilityEp());
        }
        if (writes.contains(CoreField.MAX_EP)) {
            applyOptionalDouble(stack, TensuraDataComponents.MAX_EP.get(), desired.maxEp());
        }
        if (writes.contains(CoreField.EP_GAIN)) {
            applyOptionalDouble(stack, TensuraDataComponents.EP_GAIN.get(), desired.epGain());
        }
        if (writes.contains(CoreField.EVOLUTION)) {
            if (desired.evolution().isPresent()) {
                stack.set(TensuraDataComponents.EVOLUTION.get(), desired.evolution().orElseThrow());
            } else {
                stack.remove(TensuraDataComponents.EVOLUTION.get());
            }
        }
        if (writes.contains(CoreField.UNIQUE_EVOLUTIONS)) {
            stack.remove(TensuraDataComponents.UNIQUE_EVOLUTIONS.get());
        }
    }

    private static void applyOptionalDouble(ItemStack stack,
            DataComponentType<Double> type,
            OptionalDouble value) {
        if (value.isPresent()) {
            stack.set(type, value.orElseThrow());
        } else {
            stack.remove(type);
        }
    }
}
