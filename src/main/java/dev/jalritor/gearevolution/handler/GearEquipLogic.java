/*
 * Initializes and repairs the EP data components on single gear stacks that a player holds, wears
 * or carries. onEquipped and normalizePlayerInventory both feed stacks into initTrackedGear. That
 * method snapshots the stack's EP state, resolves a chain id, and takes one of four repair paths:
 * a full addon apply (only when datapack extensions are on), a forced built-in reapply, a backpack
 * refresh, or a fallback initialization. Each path with a chain then runs runtime scaling,
 * evolution assignment and reconciliation in that order. Stacks with no chain, or whose family is
 * disabled, go straight to reconciliation.
 */
package dev.jalritor.gearevolution.handler;

import dev.jalritor.gearevolution.GearEvolution;
import dev.jalritor.gearevolution.GearEvolutionServices;
import dev.jalritor.gearevolution.chain.AddonGearChainOverride;
import dev.jalritor.gearevolution.chain.BuiltinGearChain;
import dev.jalritor.gearevolution.chain.ChainEvolutionResolver;
import dev.jalritor.gearevolution.chain.GearEvolutionChains;
import dev.jalritor.gearevolution.chain.GearEvolutionFamily;
import dev.jalritor.gearevolution.chain.RuntimeGearExistenceCatalog;
import dev.jalritor.gearevolution.compat.SophisticatedBackpackEvolutionCompat;
import dev.jalritor.gearevolution.compat.TravelersBackpackEvolutionCompat;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;
import dev.jalritor.gearevolution.integration.GearEligibility;
import dev.jalritor.gearevolution.integration.GearExistenceApplicator;
import dev.jalritor.gearevolution.integration.GearStackTuning;
import dev.jalritor.gearevolution.reconcile.GearReconciliationService;
import dev.jalritor.gearevolution.reconcile.GearSlotContext;
import dev.jalritor.gearevolution.reconcile.ReconciliationMode;
import dev.jalritor.gearevolution.trait.GearTraitApplicator;
import dev.jalritor.gearevolution.trait.GearTraitStorage;

import io.github.manasmods.tensura.data.existence.gear.GearExistenceData;
import io.github.manasmods.tensura.handler.GearHandler;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;

/**
 * Initializes and reconciles Gear Evolution components on tracked gear stacks
 * held or worn by a player.
 */
public final class GearEquipLogic {

    private GearEquipLogic() {}

    public static void onEquipped(ServerPlayer player, EquipmentSlot slot, ItemStack stack) {
        // Only the humanoid armor slots and the two hand slots are handled; any other slot returns
        // without touching the stack. The EquipmentSlot itself becomes the debug slot, which
        // reconciliationContext turns into an equipment context.
        if (slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR
                && slot != EquipmentSlot.MAINHAND
                && slot != EquipmentSlot.OFFHAND) return;
        initTrackedGear(player, stack, slot);
    }

    /**
     * Initializes every gear stack in the player's inventory, then re-applies
     * Gear Evolution traits for the held and worn stacks.
     */
    public static void normalizePlayerInventory(ServerPlayer player) {
        Inventory inv = player.getInventory();
        // String labels such as "login-items[3]" are not GearSlotContext or EquipmentSlot values,
        // so reconciliationContext maps each of them to an inventory context with that label.
        for (int i = 0; i < inv.items.size(); i++) {
            initTrackedGear(player, inv.items.get(i), "login-items[" + i + "]");
        }
        for (int i = 0; i < inv.armor.size(); i++) {
            initTrackedGear(player, inv.armor.get(i), "login-armor[" + i + "]");
        }
        for (int i = 0; i < inv.offhand.size(); i++) {
            initTrackedGear(player, inv.offhand.get(i), "login-offhand[" + i + "]");
        }
        // Traits are applied only after every stack in all three inventory lists has gone through
        // initTrackedGear, so they run on the repaired components.
        GearTraitApplicator.apply(EquipmentSlot.MAINHAND, player.getMainHandItem());
        GearTraitApplicator.apply(EquipmentSlot.OFFHAND, player.getOffhandItem());
        // Filtering on the HUMANOID_ARMOR type picks out the worn armor slots without naming each
        // one.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
                GearTraitApplicator.apply(slot, player.getItemBySlot(slot));
            }
        }
    }

    /**
     * Ensures a tracked single-gear stack has its EP components, then reconciles
     * any custom runtime data for the gear's configured evolution chain (addon
     * datapack or built-in).
     */
    public static void initTrackedGear(ServerPlayer player, ItemStack stack, Object debugSlot) {
        // Stacks that fail the single-gear check leave this method unchanged, including their
        // reconciliation.
        if (!GearEligibility.singleGear(stack)) return;

        // Snapshot EP before any generic initialization can change component state.
        boolean alreadyHadMaxEp = stack.has(TensuraDataComponents.MAX_EP.get());
        // hadEpValue is true if either EP or EP_DURABILITY exists, and existingEpValue prefers EP
        // over durability. These snapshots are taken before any initialization, so
        // restoreEpWithinBounds can put the earlier progress back after a path overwrites the
        // components.
        boolean hadEpValue = stack.has(TensuraDataComponents.EP.get())
                || stack.has(TensuraDataComponents.EP_DURABILITY.get());
        double existingEpValue = currentEpValue(stack);
        boolean hadDurabilityEpValue = stack.has(TensuraDataComponents.EP_DURABILITY.get());
        double existingDurabilityEpValue = stack.getOrDefault(TensuraDataComponents.EP_DURABILITY.get(), 0.0);
        // The item id is used only in the debug log at the end.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());

        // Derive the Travelers' backpack slot/tier before resolving the chain id.
        TravelersBackpackEvolutionCompat.repairSlotAndTier(stack);
        // The chain id can differ from the item's own id. It keys the addon, built-in, runtime
        // catalog and family lookups below.
        ResourceLocation chainId = TravelersBackpackEvolutionCompat.effectiveChainItemId(stack);
        // Addon chains apply only when datapack chain extensions are enabled.
        boolean chainExtensionsEnabled = GearRuntimeConfig.enableDatapackChainExtensions;
        Optional<AddonGearChainOverride> addon = chainExtensionsEnabled
                ? GearEvolutionServices.addonChains().get(chainId)
                : Optional.empty();
        BuiltinGearChain builtin = GearEvolutionChains.builtinFor(chainId);
        // The runtime catalog is consulted only for a built-in chain with no addon override. When
        // it has an entry, that entry's min, max and gain replace the built-in defaults.
        Optional<RuntimeGearExistenceCatalog.Entry> runtime = addon.isEmpty() && builtin != null
                ? GearEvolutionServices.runtimeGearExistence().get(chainId)
                : Optional.empty();
        // With neither an addon nor a built-in chain, the stack is only reconciled. No unique
        // evolutions are stripped and no EP components are repaired.
        if (addon.isEmpty() && builtin == null) {
            GearReconciliationService.reconcile(player, stack, reconciliationContext(debugSlot), ReconciliationMode.APPLY);
            return;
        }

        // The context is resolved once and reused by both remaining reconcile calls.
        GearSlotContext reconciliationContext = reconciliationContext(debugSlot);

        // Strip unique evolutions before any further component repair runs.
        GearStackTuning.removeUniqueEvolutions(stack, true);
        // Unique evolutions have already been stripped by this point, so a disabled family still
        // loses them before its cleanup reconcile.
        if (!GearRuntimeConfig.isFamilyEnabled(chainId)) {
            // A disabled family gets only the reconciliation service's cleanup.
            GearReconciliationService.reconcile(player, stack, reconciliationContext, ReconciliationMode.APPLY);
            return;
        }

        // Let GearHandler initialize a fresh stack's existence components first.
        if (!alreadyHadMaxEp) {
            // alreadyHadMaxEp comes from the entry snapshot. The MAX_EP check passed to
            // shouldForceReapplyBuiltin below reads the stack again, so it sees whatever this
            // initialization added.
            GearStackTuning.runWithUniqueEvolutionCleanup(stack, true,
                    () -> GearHandler.initiateGearExistence(player.serverLevel(), stack));
        }
        // This runs before the chain decision, so the comparisons below see EP_GAIN, EP and
        // EP_DURABILITY present wherever they can be derived.
        ensureTrackedEpComponents(stack);

        Level level = player.serverLevel();
        // These zero defaults are used only on the built-in branch. The addon path reads its own
        // values from the override.
        int resolvedMinEp = 0;
        int resolvedMaxEp = 0;
        double resolvedEpGain = 0.0;
        boolean shouldForceReapplyBuiltin = false;
        boolean refreshCompatBackpackBuiltins = false;
        ResourceLocation resolvedBuiltinEvolution = null;
        if (addon.isEmpty() && builtin != null) {
            // For example, with no runtime entry and a built-in baseMaxEP of 1000, resolvedMaxEp
            // is 1000. A runtime entry with maxEp 1200 would give 1200.
            resolvedMinEp = runtime.map(RuntimeGearExistenceCatalog.Entry::minEp).orElse(builtin.minEP());
            resolvedMaxEp = runtime.map(RuntimeGearExistenceCatalog.Entry::maxEp).orElse(builtin.baseMaxEP());
            resolvedEpGain = runtime.map(RuntimeGearExistenceCatalog.Entry::epGain).orElse(builtin.epGain());
            resolvedBuiltinEvolution = ChainEvolutionResolver.resolveNext(chainId, stack);
            // Every argument reads the stack after initialization and EP repair. The evolution
            // argument passes null when the stack has no EVOLUTION component.
            shouldForceReapplyBuiltin = shouldForceReapplyBuiltin(
                    stack.has(TensuraDataComponents.MAX_EP.get()),
                    stack.getOrDefault(TensuraDataComponents.MAX_EP.get(), 0.0),
                    stack.has(TensuraDataComponents.EP_GAIN.get()),
                    stack.getOrDefault(TensuraDataComponents.EP_GAIN.get(), 0.0),
                    resolvedMaxEp,
                    resolvedEpGain,
                    GearTraitStorage.hasBaseEpGain(stack),
                    hasExpectedEvolutionComponent(
                            stack.has(TensuraDataComponents.EVOLUTION.get()),
                            stack.has(TensuraDataComponents.EVOLUTION.get())
                                    ? stack.get(TensuraDataComponents.EVOLUTION.get()) : null,
                            resolvedBuiltinEvolution));
            // A backpack is refreshed only when it does not already need a forced reapply, so at
            // most one of the two built-in repair paths runs.
            refreshCompatBackpackBuiltins = shouldRefreshCompatBackpackBuiltin(
                    shouldForceReapplyBuiltin,
                    TravelersBackpackEvolutionCompat.isTravelersBackpackItem(stack),
                    SophisticatedBackpackEvolutionCompat.isSophisticatedBackpackItem(stack));
        }

        // appliedFresh is set only by the addon and forced built-in paths. The backpack refresh
        // and the fallback leave it false.
        boolean appliedFresh = false;
        if (addon.isPresent()) {
            AddonGearChainOverride override = addon.get();
            ResourceLocation resolvedNext = ChainEvolutionResolver.resolveNext(chainId, stack);
            // With no next evolution resolved, the getDefault overload without an evolution
            // argument is used.
            GearExistenceData data = resolvedNext != null
                    ? GearExistenceData.getDefault(override.item(), override.minEP(), override.maxEP(), override.epGain(), resolvedNext)
                    : GearExistenceData.getDefault(override.item(), override.minEP(), override.maxEP(), override.epGain());
            GearExistenceApplicator.apply(stack, data);
            // Addon EP is clamped to the override's raw maxEP, with no threshold multiplier,
            // matching the later choice not to scale addon chains.
            restoreEpWithinBounds(stack, hadEpValue, existingEpValue, hadDurabilityEpValue, existingDurabilityEpValue,
                    override.minEP(), override.maxEP());
            appliedFresh = true;
        } else if (builtin != null && shouldForceReapplyBuiltin) {
            // The data carries the unscaled resolvedMaxEp. EP is still clamped to the scaled
            // maximum, because scaleThresholds is true on this path. For example, maxEp 1000 with
            // multiplier 1.5 lets restored EP reach 1500.
            GearExistenceData data = buildBuiltinGearExistenceData(level, builtin, resolvedMinEp, resolvedMaxEp, resolvedEpGain, resolvedBuiltinEvolution);
            GearExistenceApplicator.apply(stack, data);
            restoreEpWithinBounds(stack, hadEpValue, existingEpValue, hadDurabilityEpValue, existingDurabilityEpValue,
                    resolvedMinEp, expectedBuiltinMaxEp(resolvedMaxEp));
            appliedFresh = true;
        } else if (builtin != null && refreshCompatBackpackBuiltins) {
            // Backpacks are refreshed by writing the components directly instead of rebuilding the
            // whole existence data.
            refreshCompatBackpackBuiltinComponents(
                    stack,
                    hadEpValue,
                    existingEpValue,
                    hadDurabilityEpValue,
                    existingDurabilityEpValue,
                    resolvedMinEp,
                    resolvedMaxEp,
                    resolvedEpGain,
                    resolvedBuiltinEvolution
            );
        } else {
            // Built-in chain, no force reapply needed — fall back to GearHandler's initialisation.
            GearStackTuning.runWithUniqueEvolutionCleanup(stack, true,
                    () -> GearHandler.initiateGearExistence(level, stack));
        }

        // Scale builtin thresholds and EP gain only for freshly applied or newly
        // initialised builtin stacks. Addon chains keep their configured values.
        boolean scaleThresholds = addon.isEmpty() && (appliedFresh || !alreadyHadMaxEp);
        // Both flags are identical. They are false for addon chains, and false for built-in stacks
        // that already had MAX_EP and needed no forced reapply, so an up-to-date stack is not
        // scaled a second time.
        boolean applyKill = addon.isEmpty() && (appliedFresh || !alreadyHadMaxEp);
        // Runtime scaling runs before evolution assignment and reconciliation, so both of those
        // see the scaled values.
        GearStackTuning.applyRuntimeConfig(stack, scaleThresholds, applyKill);

        // Assign the next evolution inside the unique-evolution cleanup scope.
        GearStackTuning.runWithUniqueEvolutionCleanup(stack, true,
                () -> GearHandler.initiateGearEvolution(level, stack));
        // Reconcile after GearHandler has finished its existence/evolution passes.
        GearReconciliationService.reconcile(player, stack, reconciliationContext, ReconciliationMode.APPLY);

        // Logged only when a chain was found and its family is enabled. The two earlier return
        // paths log nothing.
        GearEvolution.debugLog("Initialized gear components for {} (chain {}, slot {})", id, chainId, debugSlot);
    }

    /**
     * A GearSlotContext passes through unchanged, and an EquipmentSlot becomes an equipment
     * context. Any other value becomes an inventory context labelled with its toString, or
     * "unknown" for null.
     */
    private static GearSlotContext reconciliationContext(Object debugSlot) {
        if (debugSlot instanceof GearSlotContext context) return context;
        if (debugSlot instanceof EquipmentSlot equipmentSlot) return GearSlotContext.equipment(equipmentSlot);
        String label = debugSlot == null ? "unknown" : debugSlot.toString();
        return GearSlotContext.inventory(label);
    }

    /**
     * EP wins when present, then EP_DURABILITY is used. A stack with neither yields 0.0.
     */
    private static double currentEpValue(ItemStack stack) {
        if (stack.has(TensuraDataComponents.EP.get())) {
            return stack.getOrDefault(TensuraDataComponents.EP.get(), 0.0);
        }
        return stack.getOrDefault(TensuraDataComponents.EP_DURABILITY.get(), 0.0);
    }

    /**
     * Order matters. The second step copies EP_DURABILITY into a missing EP before the third step
     * checks, so a stack holding only durability 40 gets EP 40 and keeps its durability. A stack
     * holding only EP gets durability 0.0. EP_GAIN defaults to 0.0 only when MAX_EP exists.
     */
    private static void ensureTrackedEpComponents(ItemStack stack) {
        if (stack.has(TensuraDataComponents.MAX_EP.get()) && !stack.has(TensuraDataComponents.EP_GAIN.get())) {
            stack.set(TensuraDataComponents.EP_GAIN.get(), 0.0);
        }
        if (!stack.has(TensuraDataComponents.EP.get()) && stack.has(TensuraDataComponents.EP_DURABILITY.get())) {
            stack.set(TensuraDataComponents.EP.get(), stack.getOrDefault(TensuraDataComponents.EP_DURABILITY.get(), 0.0));
        }
        if (stack.has(TensuraDataComponents.EP.get()) && !stack.has(TensuraDataComponents.EP_DURABILITY.get())) {
            stack.set(TensuraDataComponents.EP_DURABILITY.get(), 0.0);
        }
    }

    private static void restoreEpWithinBounds(ItemStack stack,
                                              boolean hadEpValue,
                                              double previousEp,
                                              boolean hadDurabilityEpValue,
                                              double previousDurabilityEp,
                                              int minEp,
                                              double maxEp) {
        // A stack with no earlier EP, or a non-positive maximum, keeps whatever the apply step
        // wrote.
        if (!hadEpValue || maxEp <= 0.0) return;
        // NaN, infinite or negative previous EP is treated as 0.
        double progress = Double.isFinite(previousEp) && previousEp >= 0.0 ? previousEp : 0.0;
        // EP is clamped into [min(minEp, maxEp), maxEp]. For example, with min 100 and max 500, a
        // previous value of 50 becomes 100 and 800 becomes 500. With min 600 and max 500, the
        // floor drops to 500.
        double restoredEp = Math.min(maxEp, Math.max(Math.min(minEp, maxEp), progress));
        stack.set(TensuraDataComponents.EP.get(), restoredEp);
        stack.set(TensuraDataComponents.EP_DURABILITY.get(),
                restoredDurabilityEpValue(hadDurabilityEpValue, previousDurabilityEp, minEp, restoredEp));
    }

    /** Durability EP to store after the EP value has been clamped back into bounds. */
    static double restoredDurabilityEpValue(boolean hadDurabilityEpValue,
                                            double previousDurabilityEp,
                                            int minEp,
                                            double restoredEp) {
        // Without an earlier durability value, the baseline is minEp. A non-finite or negative
        // baseline is reset to 0.
        double baseline = hadDurabilityEpValue ? previousDurabilityEp : minEp;
        if (!Double.isFinite(baseline) || baseline < 0.0) {
            baseline = 0.0;
        }

        // Without a previous durability value, MIN_EP is the floor; the result is
        // always clamped to the restored EP.
        double floor = hadDurabilityEpValue ? 0.0 : Math.min(Math.max(0.0, minEp), restoredEp);
        // For example, with no previous durability, minEp 100 and restoredEp 250, the result is
        // 100. With a previous durability of 300 and restoredEp 250, the result is capped at 250.
        return Math.min(restoredEp, Math.max(floor, baseline));
    }

    /**
     * This is an unclamped product. For example, 1000 with a threshold multiplier of 2.0 expects
     * 2000.
     */
    private static double expectedBuiltinMaxEp(int resolvedMaxEp) {
        return resolvedMaxEp * GearRuntimeConfig.thresholdMultiplier;
    }

    /**
     * A negative product, for example from a negative multiplier, is floored to 0.
     */
    private static double expectedBuiltinEpGain(double resolvedEpGain) {
        return Math.max(0.0, resolvedEpGain * GearRuntimeConfig.killEpMultiplier);
    }

    /**
     * The data gets the min, max and gain exactly as passed, with no multipliers. A null evolution
     * becomes an empty Optional, and the final Optional is always empty.
     */
    static GearExistenceData buildBuiltinGearExistenceData(
            Level level,
            BuiltinGearChain builtin,
            int minEp,
            int maxEp,
            double epGain,
            ResourceLocation evolution) {
        return new GearExistenceData(
                builtin.item(),
                minEp,
                maxEp,
                epGain,
                Optional.ofNullable(evolution),
                resolveBuiltinEngravings(level, builtin),
                Optional.empty()
        );
    }

    /**
     * Engraving ids missing from the enchantment registry are silently dropped. If none resolve,
     * the result is empty rather than an empty map. The LinkedHashMap keeps the built-in order,
     * and registryOrThrow throws if the level has no enchantment registry.
     */
    private static Optional<Map<Holder<Enchantment>, Integer>> resolveBuiltinEngravings(Level level, BuiltinGearChain builtin) {
        if (builtin.engravings().isEmpty()) return Optional.empty();
        Registry<Enchantment> registry = level.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
        Map<Holder<Enchantment>, Integer> out = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, Integer> entry : builtin.engravings().entrySet()) {
            ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, entry.getKey());
            registry.getHolder(key).ifPresent(holder -> out.put(holder, entry.getValue()));
        }
        return out.isEmpty() ? Optional.empty() : Optional.of(out);
    }

    /**
     * When no evolution is expected, the stack must lack the component. Otherwise the stack must
     * have it and it must equal the expected id; a present component whose value is null fails.
     */
    static boolean hasExpectedEvolutionComponent(boolean stackHasEvolution,
                                                 ResourceLocation currentEvolution,
                                                 ResourceLocation expectedEvolution) {
        if (expectedEvolution == null) {
            return !stackHasEvolution;
        }
        return stackHasEvolution && expectedEvolution.equals(currentEvolution);
    }

    /**
     * Unlike the forced path, this keeps existing engravings and other components. It sets only
     * MAX_EP, EP_GAIN and EVOLUTION to their expected values, with gain already multiplied and
     * floored, and then clamps EP to the scaled maximum.
     */
    private static void refreshCompatBackpackBuiltinComponents(
            ItemStack stack,
            boolean hadEpValue,
            double existingEpValue,
            boolean hadDurabilityEpValue,
            double existingDurabilityEpValue,
            int minEp,
            int resolvedMaxEp,
            double resolvedEpGain,
            ResourceLocation evolution
    ) {
        double expectedMaxEp = expectedBuiltinMaxEp(resolvedMaxEp);
        double expectedEpGain = expectedBuiltinEpGain(resolvedEpGain);
        stack.set(TensuraDataComponents.MAX_EP.get(), expectedMaxEp);
        stack.set(TensuraDataComponents.EP_GAIN.get(), expectedEpGain);

        if (evolution != null) {
            stack.set(TensuraDataComponents.EVOLUTION.get(), evolution);
        } else {
            stack.remove(TensuraDataComponents.EVOLUTION.get());
        }

        restoreEpWithinBounds(
                stack,
                hadEpValue,
                existingEpValue,
                hadDurabilityEpValue,
                existingDurabilityEpValue,
                minEp,
                expectedMaxEp
        );
    }

    static boolean shouldForceReapplyBuiltin(
            boolean stackHasMaxEp,
            double currentMaxEp,
            boolean stackHasEpGain,
            double currentEpGain,
            int resolvedMaxEp,
            double resolvedEpGain,
            boolean hasTraitBaseEpGain,
            boolean hasExpectedEvolutionComponent
    ) {
        // A stack without MAX_EP has not been initialised yet and receives the
        // built-in component defaults immediately.
        if (!stackHasMaxEp) return true;
        // MAX_EP is compared with the scaled maximum, since fresh built-in stacks are scaled after
        // the apply.
        if (differs(currentMaxEp, expectedBuiltinMaxEp(resolvedMaxEp))) return true;
        // Without trait base EP gain, EP_GAIN must be present and match the
        // expected built-in value; with trait data it is not compared.
        if (!hasTraitBaseEpGain && (!stackHasEpGain || differs(currentEpGain, expectedBuiltinEpGain(resolvedEpGain)))) {
            return true;
        }
        // The evolution check comes last, so it forces a reapply only when every EP value already
        // matches.
        if (!hasExpectedEvolutionComponent) return true;
        return false;
    }

    /**
     * The tolerance is relative, 1e-6 of the expected value, with an absolute floor of 1e-6. For
     * an expected 2000, the tolerance is 0.002, so 2000.001 does not count as different.
     */
    private static boolean differs(double actual, double expected) {
        double tolerance = Math.max(1.0e-6, Math.abs(expected) * 1.0e-6);
        return Math.abs(actual - expected) > tolerance;
    }

    static boolean shouldRefreshCompatBackpackBuiltin(
            boolean shouldForceReapplyBuiltin,
            boolean isTravelersBackpack,
            boolean isSophisticatedBackpack
    ) {
        // This is true only for Travelers' or Sophisticated backpacks that do not already need a
        // forced reapply.
        return !shouldForceReapplyBuiltin && (isTravelersBackpack || isSophisticatedBackpack);
    }

    static boolean shouldClearDisabledBackpackComponents(
            ResourceLocation chainId,
            boolean hasAddonOrBuiltinChain
    ) {
        if (!hasAddonOrBuiltinChain) return false;
        GearEvolutionFamily family = GearEvolutionFamily.resolve(chainId);
        return family == GearEvolutionFamily.SOPHISTICATED_BACKPACK
                || family == GearEvolutionFamily.TRAVELERS_BACKPACK;
    }

    private static void clearDisabledBackpackComponents(ItemStack stack) {
        stack.remove(TensuraDataComponents.EP.get());
        stack.remove(TensuraDataComponents.EP_DURABILITY.get());
        stack.remove(TensuraDataComponents.MAX_EP.get());
        stack.remove(TensuraDataComponents.EP_GAIN.get());
        stack.remove(TensuraDataComponents.EVOLUTION.get());
        stack.remove(TensuraDataComponents.UNIQUE_EVOLUTIONS.get());
    }
}
