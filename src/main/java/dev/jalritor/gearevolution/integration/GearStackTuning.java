/*
 * Adjusts Tensura EP components on a stack from the runtime config and removes unique evolutions
 * from rows recognised as owned. applyRuntimeConfig scales max EP by the threshold multiplier and
 * EP gain by the kill multiplier, each only when the caller asks for it, the multiplier differs
 * from 1 and the component exists. runWithUniqueEvolutionCleanup wraps gear handler work so owned
 * rows lose that component both before and after the work runs.
 */
package dev.jalritor.gearevolution.integration;

import dev.jalritor.gearevolution.GearEvolutionServices;
import dev.jalritor.gearevolution.chain.GearEvolutionChains;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;

import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class GearStackTuning {
    private GearStackTuning() {}

    public static void applyRuntimeConfig(ItemStack stack, boolean scaleBuiltinThresholds, boolean applyKillEpMultiplier) {
        if (stack.isEmpty()) return;
        double thresholdMultiplier = GearRuntimeConfig.thresholdMultiplier;
        // A multiplier of exactly 1 leaves the stack untouched instead of rewriting the component
        // with the same value.
        if (scaleBuiltinThresholds
                && thresholdMultiplier != 1.0d
                && stack.has(TensuraDataComponents.MAX_EP.get())) {
            double maxEp = stack.getOrDefault(TensuraDataComponents.MAX_EP.get(), 0.0d);
            stack.set(TensuraDataComponents.MAX_EP.get(), configuredBuiltinMaxEp(maxEp));
        }

        double killMultiplier = GearRuntimeConfig.killEpMultiplier;
        if (applyKillEpMultiplier
                && killMultiplier != 1.0d
                && stack.has(TensuraDataComponents.EP_GAIN.get())) {
            double epGain = stack.getOrDefault(TensuraDataComponents.EP_GAIN.get(), 0.003d);
            stack.set(TensuraDataComponents.EP_GAIN.get(), configuredKillEpGain(epGain));
        }
    }

    static double configuredBuiltinMaxEp(double baseMaxEp) {
        // Results are clamped at zero: a max EP of 50 with multiplier 2 gives 100, while a
        // negative multiplier gives 0.
        return Math.max(0.0d, baseMaxEp * GearRuntimeConfig.thresholdMultiplier);
    }

    static double configuredKillEpGain(double baseEpGain) {
        return Math.max(0.0d, baseEpGain * GearRuntimeConfig.killEpMultiplier);
    }

    public static void removeUniqueEvolutions(ItemStack stack, boolean recognizedOwnedRow) {
        if (stack.isEmpty() || !shouldRemoveUniqueEvolutions(recognizedOwnedRow)) return;
        stack.remove(TensuraDataComponents.UNIQUE_EVOLUTIONS.get());
    }

    public static void runWithUniqueEvolutionCleanup(ItemStack stack, boolean recognizedOwnedRow, Runnable gearHandlerWork) {
        // The cleanup passes true because runWithOwnedUniqueEvolutionCleanup only runs it once the
        // row is known to be owned.
        runWithOwnedUniqueEvolutionCleanup(recognizedOwnedRow, () -> removeUniqueEvolutions(stack, true), gearHandlerWork);
    }

    static void runWithOwnedUniqueEvolutionCleanup(boolean recognizedOwnedRow, Runnable cleanup, Runnable gearHandlerWork) {
        // Unowned rows run the work without any cleanup.
        if (!recognizedOwnedRow) {
            gearHandlerWork.run();
            return;
        }
        cleanup.run();
        // The finally block clears the component again even when the work throws, so unique
        // evolutions added during the work are not left on the stack.
        try {
            gearHandlerWork.run();
        } finally {
            cleanup.run();
        }
    }

    static boolean shouldRemoveUniqueEvolutions(boolean recognizedOwnedRow) {
        // Only built-in and registered addon rows are eligible.
        return recognizedOwnedRow;
    }

    public static boolean isRecognizedOwnedRow(ResourceLocation chainId) {
        if (chainId == null) return false;
        // Built-in membership does not depend on config. Addon extensions
        // must be both enabled and present in the addon registration.
        if (GearEvolutionChains.builtinFor(chainId) != null) return true;
        return GearRuntimeConfig.enableDatapackChainExtensions
                && GearEvolutionServices.addonChains().get(chainId).isPresent();
    }
}
