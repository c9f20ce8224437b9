/*
 * Guards one native evolution step so that milestone gates and single-gear rules apply to it.
 * begin runs before the native evolution and may strip the stored EVOLUTION target from the
 * source. finish runs afterwards: it restores any stripped target and completes the evolution only
 * when the destination really became that target.
 */
package dev.jalritor.gearevolution.handler;

import dev.jalritor.gearevolution.chain.EvolutionTransitionPolicy;
import dev.jalritor.gearevolution.compat.TravelersBackpackEvolutionCompat;
import dev.jalritor.gearevolution.integration.GearEligibility;
import dev.jalritor.gearevolution.milestone.MilestoneGateEvaluator;
import dev.jalritor.gearevolution.reconcile.GearSlotContext;

import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public record NativeEvolutionAttempt(ItemStack source, ResourceLocation target, boolean gated) {
    /**
     * The stored target is read after the blocked-target cleanup, so a target removed there is
     * never gated or restored.
     */
    public static NativeEvolutionAttempt begin(ServerPlayer player, ItemStack source) {
        EvolutionTransitionPolicy.removeBlockedStoredTarget(source);
        ResourceLocation target = source.get(TensuraDataComponents.EVOLUTION.get());
        boolean gated = target != null && (!GearEligibility.singleGear(source)
                || MilestoneGateEvaluator.blockReason(player, source, TravelersBackpackEvolutionCompat.effectiveChainItemId(source), target).isPresent());

        if (gated) {
            source.remove(TensuraDataComponents.EVOLUTION.get());
        }
        return new NativeEvolutionAttempt(source, target, gated);
    }

    /**
     * Returns the destination unchanged unless the chain id moved from source to exactly the
     * stored target; otherwise it runs completeEvolution now or defers it.
     */
    public ItemStack finish(ServerPlayer player, ItemStack destination, GearSlotContext context, Supplier<ItemStack> current, Consumer<ItemStack> replacement) {
        if (gated && target != null) {
            source.set(TensuraDataComponents.EVOLUTION.get(), target);
        }
        if (gated || target == null || source.isEmpty() || destination.isEmpty()) {
            return destination;
        }

        ResourceLocation before = TravelersBackpackEvolutionCompat.effectiveChainItemId(source);
        ResourceLocation after = TravelersBackpackEvolutionCompat.effectiveChainItemId(destination);
        // A change to any item other than the stored target is left as is.
        if (before.equals(after) || !target.equals(after)) {
            return destination;
        }

        ItemStack snapshot = source.copy();
        // A deferred completion runs only if the slot still holds this exact destination instance,
        // checked by reference, and the destination is returned without completion here.
        if (DeathEvolutionEffects.defer(() -> {
            if (current.get() == destination) {
                replacement.accept(GearEquipPipeline.completeEvolution(player, snapshot, destination, context));
            }
        })) {
            return destination;
        }
        return GearEquipPipeline.completeEvolution(player, snapshot, destination, context);
    }
}
