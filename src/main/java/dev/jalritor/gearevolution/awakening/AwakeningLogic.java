/*
 * Validates and performs an awakening on a gear stack, returning Ok with the new count and shown
 * EP gain, or Fail with a player-facing message. tryAwaken runs its checks first: config switches,
 * single gear, a resolvable tier, an evolution target, the milestone gate, the awakening limit, a
 * valid saved gain, a full EP bar, reset headroom and a finite new gain. Only after those does it
 * write the count, base gain, EP and EP durability, then let the trait applicator recompute the
 * shown gain.
 */
package dev.jalritor.gearevolution.awakening;

import dev.jalritor.gearevolution.GearEvolution;
import dev.jalritor.gearevolution.GearEvolutionServices;
import dev.jalritor.gearevolution.chain.GearTierResolution;
import dev.jalritor.gearevolution.compat.TravelersBackpackEvolutionCompat;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;
import dev.jalritor.gearevolution.integration.GearEligibility;
import dev.jalritor.gearevolution.milestone.MilestoneGateEvaluator;
import dev.jalritor.gearevolution.trait.GearTraitApplicator;
import dev.jalritor.gearevolution.trait.GearTraitStorage;

import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import java.util.Optional;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Server-side awakening: requires a full EP bar, bumps the awakening count, raises the
 * base EP gain and resets EP to the tier minimum.
 */
public final class AwakeningLogic {

    private AwakeningLogic() {
    }

    /**
     * Marker type; callers tell Ok from Fail by its runtime type.
     */
    public interface Result {
    }

    /**
     * newEpGain is the EP_GAIN read back after traits are applied, not the raw base.
     */
    public record Ok(int newAwakeningCount, double newEpGain) implements Result {
    }

    public record Fail(Component message) implements Result {
    }

    /** Full-bar proximity tolerance. */
    private static final double EP_CAP_EPS = 0.001;

    /** Whether EP is at (or within tolerance of) a positive, finite cap. */
    static boolean atCap(double ep, double max) {
        // Example: max 100 and ep 99.9995 counts as full since 99.9995 >= 99.999; a zero, negative
        // or NaN max never counts as full.
        return Double.isFinite(ep) && Double.isFinite(max) && max > 0 && ep >= 0
            && ep >= max - EP_CAP_EPS;
    }

    /** The reset must leave headroom below the cap, or the item would be instantly full again. */
    static boolean resetLeavesCap(double reset, double max) {
        // Example: max 100 and reset 99.9995 fail because 99.9995 is not below 99.999, while a
        // reset of 50 passes.
        return Double.isFinite(reset) && Double.isFinite(max) && reset >= 0
            && reset < max - EP_CAP_EPS;
    }

    public static Result tryAwaken(ServerPlayer player, ItemStack stack, EquipmentSlot slot) {
        if (!GearRuntimeConfig.enableAwakening) {
            return new Fail(Component.literal("Awakening is turned off on this server."));
        }
        // A limit of zero or less disables awakening just like the on/off switch.
        if (GearRuntimeConfig.maxAwakenings <= 0) {
            return new Fail(Component.literal("Awakening is turned off on this server."));
        }
        if (!GearEligibility.singleGear(stack)) {
            return new Fail(Component.literal("Hold the gear you want to awaken in your main hand."));
        }
        // This id feeds the milestone gate, the addon-chain lookup and the debug log.
        ResourceLocation id = TravelersBackpackEvolutionCompat.effectiveChainItemId(stack);
        Optional<GearTierResolution.TierSnapshot> snap = GearTierResolution.resolve(stack);
        if (snap.isEmpty()) {
            return new Fail(Component.literal("This item can't be awakened - it isn't gear that evolves."));
        }
        // Without an EVOLUTION component there is no target to gate or advance toward, so
        // awakening is refused.
        if (!stack.has(TensuraDataComponents.EVOLUTION.get())) {
            return new Fail(Component.literal("This tier has no evolution target; awakening only applies to items that can still evolve."));
        }
        ResourceLocation evoTarget = stack.get(TensuraDataComponents.EVOLUTION.get());
        Optional<String> blocked = MilestoneGateEvaluator.blockReason(player, stack, id, evoTarget);
        if (blocked.isPresent()) {
            return new Fail(Component.literal("Milestone gate blocks evolution (" + blocked.get() + "); clear it before awakening."));
        }
        // A missing count reads as 0, so a fresh item's first awakening produces count 1.
        int cur = GearAwakeningStorage.getCount(stack);
        if (cur >= GearRuntimeConfig.maxAwakenings) {
            return new Fail(Component.literal("Maximum awakenings (" + GearRuntimeConfig.maxAwakenings + ") reached for this item."));
        }
        double maxEp = stack.getOrDefault(TensuraDataComponents.MAX_EP.get(), 0.0D);
        double ep = stack.getOrDefault(TensuraDataComponents.EP.get(), 0.0D);
        // The NaN default makes a missing EP_GAIN fail the check below instead of passing as zero.
        double currentGain = stack.getOrDefault(TensuraDataComponents.EP_GAIN.get(), Double.NaN);
        if (!Double.isFinite(currentGain) || currentGain < 0) {
            return new Fail(Component.literal("Invalid saved EP gain; repair or initialize this gear before awakening."));
        }
        // Only a full bar may be awakened.
        if (!atCap(ep, maxEp)) {
            return new Fail(Component.literal("This item's EP must be full before it can be awakened."));
        }
        // The reset is clamped to the cap, so a min EP above max becomes max and is then refused
        // by the headroom check.
        double resetEp = Math.min(snap.get().minEp(), maxEp);
        // A tier whose min_ep reaches its own max_ep would reset exactly onto the cap.
        // Refuse before anything mutates.
        if (!resetLeavesCap(resetEp, maxEp)) {
            return new Fail(Component.literal("This tier's minimum EP does not leave room for awakening below its current cap. Adjust its pacing or minimum EP."));
        }
        // Example: linear curve, bonus 0.1 and new count 2 give multiplier 1.2; a curated chain
        // gain of 5 with kill multiplier 2 becomes 5 * 2 * 1.2 = 12.
        int newCount = cur + 1;
        double mult = AwakeningScaling.multiplier(newCount, GearRuntimeConfig.awakeningScalingCurve,
            GearRuntimeConfig.awakeningEpGainBonusPerLevel, GearRuntimeConfig.awakeningMaxGainMultiplier);
        // Curated tiers use the configured kill EP multiplier; datapack addon chains use the
        // raw authored gain times the awakening multiplier.
        boolean addon = GearRuntimeConfig.enableDatapackChainExtensions
            && GearEvolutionServices.addonChains().get(id).isPresent();
        double newBase = snap.get().chainEpGain() * (addon ? 1.0D : GearRuntimeConfig.killEpMultiplier) * mult;
        if (!Double.isFinite(newBase) || newBase < 0) {
            return new Fail(Component.literal("Invalid EP gain settings for awakening."));
        }
        // Every check has passed, so mutation starts here; the base gain must be stored before the
        // applicator runs so EP_GAIN is recomputed from the new base.
        GearAwakeningStorage.setCount(stack, newCount);
        GearTraitStorage.putBaseEpGain(stack, newBase);
        stack.set(TensuraDataComponents.EP.get(), resetEp);
        stack.set(TensuraDataComponents.EP_DURABILITY.get(), resetEp);
        GearTraitApplicator.apply(slot, stack);
        // Falls back to the base gain if the applicator left no EP_GAIN.
        double shownGain = stack.getOrDefault(TensuraDataComponents.EP_GAIN.get(), newBase);
        GearEvolution.debugLog("Awakened {} count={} epGain≈{}", id, newCount, shownGain);
        return new Ok(newCount, shownGain);
    }
}
