/*
 * Produces a short reason token saying why an item stack will or will not advance to its next
 * chain item. It runs a fixed series of checks: family enabled, a next target, EP components, EP
 * threshold, the evolution component, and then optional milestone gates. Both public overloads
 * lead to one private method, and the overload without a player never reaches the milestone gate.
 * isCappedButBlocked reads these tokens afterwards and sorts them into blocked or not blocked.
 */
package dev.jalritor.gearevolution.diagnostics;

import dev.jalritor.gearevolution.compat.TravelersBackpackEvolutionCompat;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;
import dev.jalritor.gearevolution.milestone.MilestoneGateEvaluator;

import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import java.util.Optional;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Coded evolution blocker reasons. Optional player milestone gates when
 * {@link GearRuntimeConfig#enableMilestones} is on.
 */
public final class GearEvolutionDiagnostics {
    private GearEvolutionDiagnostics() {
    }

    /** Without player milestone context. Same as {@code explainBlockedEvolution(null, ...)}. */
    public static String explainBlockedEvolution(ItemStack stack, ResourceLocation resolvedNext, boolean sourceFamilyEnabled) {
        return explainWithMilestones(null, stack, resolvedNext, sourceFamilyEnabled);
    }

    public static String explainBlockedEvolution(ServerPlayer player, ItemStack stack,
                                                 ResourceLocation resolvedNext, boolean sourceFamilyEnabled) {
        return explainWithMilestones(player, stack, resolvedNext, sourceFamilyEnabled);
    }

    /**
     * Checks run in a fixed order and the first failure decides the token, so reordering them
     * changes which reason a player sees when several apply at once.
     */
    private static String explainWithMilestones(ServerPlayer player, ItemStack stack,
                                                ResourceLocation resolvedNext, boolean sourceFamilyEnabled) {
        if (!sourceFamilyEnabled) {
            return "family-disabled";
        }
        // A caller-supplied next id wins; the stack's own EVOLUTION component is only a fallback
        // when the caller passes null.
        ResourceLocation effectiveNext = resolvedNext;
        if (effectiveNext == null && stack.has(TensuraDataComponents.EVOLUTION.get())) {
            effectiveNext = stack.get(TensuraDataComponents.EVOLUTION.get());
        }
        if (effectiveNext == null) {
            return "no-next-chain";
        }
        // Both components must be present before either value is read, so a stack carrying only EP
        // reports missing components rather than an invalid max.
        if (!stack.has(TensuraDataComponents.EP.get()) || !stack.has(TensuraDataComponents.MAX_EP.get())) {
            return "missing-ep-components";
        }
        double ep = stack.getOrDefault(TensuraDataComponents.EP.get(), 0.0D);
        double max = stack.getOrDefault(TensuraDataComponents.MAX_EP.get(), 0.0D);
        // Rejects a zero or negative max before the comparison below, which would otherwise pass
        // trivially for any EP of zero or more.
        if (max <= 0.0D) {
            return "invalid-max-ep";
        }
        // Equality counts as reaching the threshold, e.g. ep 100 with max 100 passes and ep 99.5
        // does not.
        if (ep < max) {
            return "not-at-threshold";
        }
        // Still required even when the next id came from the resolvedNext argument rather than
        // from this component.
        if (!stack.has(TensuraDataComponents.EVOLUTION.get())) {
            return "missing-evolution-component";
        }
        ResourceLocation current = TravelersBackpackEvolutionCompat.effectiveChainItemId(stack);
        // Milestone gates apply only with a player and with milestones enabled in config; the
        // gate's own token is returned unchanged.
        if (player != null && GearRuntimeConfig.enableMilestones) {
            Optional<String> milestoneBlock = MilestoneGateEvaluator.blockReason(player, stack, current, effectiveNext);
            if (milestoneBlock.isPresent()) {
                return milestoneBlock.get();
            }
        }
        // Every local check passed; the final decision rests with the evolution logic that runs
        // after this.
        return "threshold-met-checking-tensura-evolution";
    }

    /** Whether the reason token means chain advancement is blocked. */
    public static boolean isCappedButBlocked(String reasonToken) {
        // Every token starting with "milestone-" counts as blocked, whatever its suffix.
        if (reasonToken != null && reasonToken.startsWith("milestone-")) {
            return true;
        }
        // Any other token counts as blocked except these two, and a null token does too. For
        // example, "missing-ep-components" gives true and "not-at-threshold" gives false.
        return !"threshold-met-checking-tensura-evolution".equals(reasonToken)
                && !"not-at-threshold".equals(reasonToken);
    }
}
