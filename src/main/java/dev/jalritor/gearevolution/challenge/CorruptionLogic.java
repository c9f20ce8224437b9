/*
 * Decides, after an evolution has already happened, whether to punish the player. It acts only
 * when corruption mode is on with a positive chance, milestone gating is off, and
 * MilestoneGateEvaluator reports a reason the evolution would have been blocked. A random roll
 * against the configured chance then picks whether applyBacklash runs, which applies Weakness and
 * Slowness and may cut the evolved stack's EP.
 */
package dev.jalritor.gearevolution.challenge;

import dev.jalritor.gearevolution.GearEvolution;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;
import dev.jalritor.gearevolution.milestone.MilestoneGateEvaluator;

import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;

/**
 * Optional backlash when a leveling tool evolves despite milestone criteria that would have blocked it.
 */
public final class CorruptionLogic {

    private CorruptionLogic() {
    }

    public static void maybeBacklashAfterEvolution(
            ServerPlayer player,
            ItemStack preEvolutionStack,
            ItemStack evolvedStack,
            ResourceLocation fromId,
            ResourceLocation effectiveNext) {
        if (!GearRuntimeConfig.enableCorruptionMode || GearRuntimeConfig.corruptionBacklashChance <= 0) {
            return;
        }
        // Backlash is only for runs with milestone gating turned off; with gating on, nothing here
        // fires.
        if (GearRuntimeConfig.enableMilestones) {
            return;
        }
        Optional<String> wouldBlock = MilestoneGateEvaluator.hypotheticalBlockReason(
                player,
                preEvolutionStack,
                fromId,
                effectiveNext);
        if (wouldBlock.isEmpty()) {
            return;
        }
        // nextDouble returns a value in [0, 1), so a chance of 0.25 fires on rolls below 0.25, and
        // any chance of 1 or more always fires.
        if (player.getRandom().nextDouble() >= GearRuntimeConfig.corruptionBacklashChance) {
            return;
        }
        applyBacklash(player, evolvedStack, wouldBlock.get());
    }

    private static void applyBacklash(ServerPlayer player, ItemStack evolvedStack, String gateToken) {
        // Clamped to at least one tick so a zero or negative configured duration still gives a
        // valid effect; amplifier 0 is effect level I.
        int ticks = Math.max(1, GearRuntimeConfig.corruptionEffectDurationTicks);
        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ticks, 0));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 0));

        double loss = GearRuntimeConfig.corruptionEpLossFraction;
        if (loss > 0
                && evolvedStack.has(TensuraDataComponents.EP.get())
                && evolvedStack.has(TensuraDataComponents.MAX_EP.get())) {
            double ep = evolvedStack.getOrDefault(TensuraDataComponents.EP.get(), 0.0);
            // The factor never drops below 0.05, so at most 95% of EP is lost: a loss of 0.3 turns
            // 200 EP into 140, while a loss of 1.5 leaves 10.
            double factor = Math.max(0.05, 1.0 - loss);
            double newEp = Math.max(0, ep * factor);
            evolvedStack.set(TensuraDataComponents.EP.get(), newEp);
            double usable = evolvedStack.getOrDefault(TensuraDataComponents.EP_DURABILITY.get(), 0.0);
            // Usable EP durability is clamped into [0, newEp] so it cannot exceed the reduced EP.
            evolvedStack.set(TensuraDataComponents.EP_DURABILITY.get(), Math.min(newEp, Math.max(0, usable)));
        }

        GearEvolution.debugLog("Corruption backlash after evolution (would-block={})", gateToken);
    }
}
