/*
 * Handles a server-side block break: it picks the held tool (main hand first, otherwise off hand),
 * records the broken block for milestones, adds a configured EP gain capped at the tool's MAX_EP,
 * reconciles the hand slot, then tries to evolve the tool. Evolution takes one of two routes:
 * native Tensura tools outside recognised owned rows use the last matching gear-existence registry
 * row, and every other tool goes through EvolutionTargetValidator. Both routes need EP at or above
 * MAX_EP, a single-gear stack, no Stagnation enchantment and no milestone block. Both pass the old
 * and new stacks to GearEquipPipeline.completeEvolution before replacing the held item.
 */
package dev.jalritor.gearevolution.handler;

import dev.jalritor.gearevolution.GearEvolution;
import dev.jalritor.gearevolution.chain.GearEvolutionChains;
import dev.jalritor.gearevolution.compat.MiningGearCompat;
import dev.jalritor.gearevolution.compat.TravelersBackpackEvolutionCompat;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;
import dev.jalritor.gearevolution.epcontext.ContextEpMultiplier;
import dev.jalritor.gearevolution.epcontext.ContextEpSource;
import dev.jalritor.gearevolution.integration.GearEligibility;
import dev.jalritor.gearevolution.integration.GearStackTuning;
import dev.jalritor.gearevolution.milestone.GearMilestoneStorage;
import dev.jalritor.gearevolution.milestone.MilestoneGateEvaluator;
import dev.jalritor.gearevolution.reconcile.EvolutionTargetValidator;
import dev.jalritor.gearevolution.reconcile.GearReconciliationService;
import dev.jalritor.gearevolution.reconcile.GearSlotContext;
import dev.jalritor.gearevolution.reconcile.ReconciliationMode;
import dev.jalritor.gearevolution.trait.GearTraitApplicator;

import io.github.manasmods.tensura.data.existence.gear.GearExistenceData;
import io.github.manasmods.tensura.enchantment.TensuraEnchantmentHelper;
import io.github.manasmods.tensura.enchantment.TensuraEnchantments;
import io.github.manasmods.tensura.handler.GearHandler;
import io.github.manasmods.tensura.registry.data.TensuraCustomData;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public final class MiningEpLogic {
    /**
     * Used to reject air both as an evolution target and as a milestone block id.
     */
    private static final ResourceLocation VANILLA_AIR_ID = ResourceLocation.withDefaultNamespace("air");

    private MiningEpLogic() {
    }

    /**
     * Awards mining EP to the tool in the main hand (or else the off hand) after a block break and then
     * attempts to evolve it.
     */
    public static void afterBlockBreak(ServerPlayer player, BlockPos brokenPos) {
        // The state is read when this runs, so if the position already holds air the call does
        // nothing.
        afterBlockBreak(player, brokenPos, player.level().getBlockState(brokenPos));
    }

    public static void afterBlockBreak(ServerPlayer player, BlockPos brokenPos, BlockState brokenState) {
        // Breaking air never counts, neither for EP nor for milestones.
        if (brokenState == null || brokenState.isAir()) {
            return;
        }
        ItemStack main = player.getMainHandItem();
        ItemStack off = player.getOffhandItem();
        // The off-hand item is only chosen when the main hand is not a candidate, so it is checked
        // again on the next line.
        boolean usingMain = MiningGearCompat.isMiningEpCandidate(main);
        ItemStack tool = usingMain ? main : off;
        if (!MiningGearCompat.isMiningEpCandidate(tool) || tool.isEmpty()) {
            return;
        }
        // A missing EP component reads as 0.0; NaN, infinite or negative EP stops both milestone
        // tracking and the award.
        double currentEp = tool.getOrDefault(TensuraDataComponents.EP.get(), 0.0);
        if (!Double.isFinite(currentEp) || currentEp < 0.0) {
            return;
        }

        ResourceLocation id = BuiltInRegistries.ITEM.getKey(tool.getItem());
        boolean axeHarvestingCandidate = MiningGearCompat.isAxeHarvestingCandidate(tool);
        // Axe-harvesting candidates are never classed as tracked non-axe tools, so each tool
        // follows exactly one of the two award rules.
        boolean trackedNonAxe = !axeHarvestingCandidate && (GearEvolutionChains.builtinFor(id) != null
                || MiningGearCompat.isNativeTensuraTool(id) || tool.is(MiningGearCompat.MINING_EP_TOOLS));
        boolean axeMineableBlock = brokenState != null && brokenState.is(BlockTags.MINEABLE_WITH_AXE);
        boolean familyEnabled = GearRuntimeConfig.isFamilyEnabled(id);
        double max = tool.getOrDefault(TensuraDataComponents.MAX_EP.get(), 0.0);
        double ctx = ContextEpMultiplier.product(player, tool, ContextEpSource.MINING, brokenPos);
        double gain = configuredMiningEpGain(ctx * GearTraitApplicator.epGainMultiplier(tool));
        // Unlike shouldAwardMiningEp, this check ignores the gain and the axe-harvesting EP
        // switch, so a block can count toward milestones even when zero EP is awarded.
        boolean validTrackedAction = familyEnabled && Double.isFinite(max) && max > 0.0 && (axeHarvestingCandidate ? axeMineableBlock
                : GearRuntimeConfig.enableToolChains && trackedNonAxe);
        if (validTrackedAction && (GearRuntimeConfig.enableMilestones || GearRuntimeConfig.enableCorruptionMode)) {
            milestoneBlockId(brokenState).ifPresent(blockId -> GearMilestoneStorage.addBlockBreak(tool, blockId, 1));
        }
        // Once this passes, gain is known to be finite and positive, and MAX_EP is known to be
        // finite and positive.
        if (!shouldAwardMiningEp(axeHarvestingCandidate, trackedNonAxe, axeMineableBlock, familyEnabled, max, gain)) {
            return;
        }

        double next = applyMiningEpAward(tool, gain);
        // The chain id and the owned-row flag are read before reconciliation runs on the stack.
        ResourceLocation chainId = TravelersBackpackEvolutionCompat.effectiveChainItemId(tool);
        boolean recognizedOwnedRow = GearStackTuning.isRecognizedOwnedRow(chainId);
        GearReconciliationService.reconcile(player, tool, GearSlotContext.equipment(usingMain ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND), ReconciliationMode.APPLY);
        InteractionHand hand = usingMain ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        // Native Tensura tools in a recognised owned row take the fallback path like any other
        // tool.
        if (!recognizedOwnedRow && MiningGearCompat.isNativeTensuraTool(id)) {
            tryNativeToolEvolution(player, tool, hand);
        } else {
            tryFallbackEvolution(player, tool, hand);
        }
        GearEvolution.debugLog("Mining EP +{} on {} (total ~{}, ctxMult={})", gain, id, next, ctx);
    }

    /**
     * Evolves a native tool to the target named by Tensura's gear-existence data, keeping its EP
     * as far as the new item's maximum allows.
     */
    private static void tryNativeToolEvolution(ServerPlayer player, ItemStack stack, InteractionHand hand) {
        double ep = stack.getOrDefault(TensuraDataComponents.EP.get(), 0.0);
        double max = stack.getOrDefault(TensuraDataComponents.MAX_EP.get(), 0.0);
        if (!Double.isFinite(ep) || !Double.isFinite(max) || max <= 0.0 || ep < max) {
            return;
        }
        // Any Stagnation level blocks evolution here, even when EP is full.
        if (!GearEligibility.singleGear(stack) || stagnated(player, stack)) {
            return;
        }

        ResourceLocation source = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // When several registry rows name the same gear, the reduce keeps the last one streamed.
        GearExistenceData data = player.registryAccess().registryOrThrow(TensuraCustomData.GEAR_EXISTENCE).stream().filter(row -> row.gear().equals(source)).reduce((first, last) -> last).orElse(null);
        if (data == null || data.evolution().isEmpty()) {
            return;
        }
        ResourceLocation next = data.evolution().orElseThrow();
        // A target that points back to the source, to air, or to an unregistered item is ignored,
        // as is one that a milestone gate blocks.
        if (source.equals(next) || VANILLA_AIR_ID.equals(next) || !BuiltInRegistries.ITEM.containsKey(next)
                || MilestoneGateEvaluator.blockReason(player, stack, source, next).isPresent()) {
            return;
        }

        double usable = stack.getOrDefault(TensuraDataComponents.EP_DURABILITY.get(), 0.0);
        ItemStack evolved = stack.transmuteCopy(BuiltInRegistries.ITEM.get(next), stack.getCount());
        // These components are dropped from the copy before GearHandler initialises existence and
        // evolution data on the new item.
        evolved.remove(TensuraDataComponents.MAX_EP.get());
        evolved.remove(TensuraDataComponents.EVOLUTION.get());
        evolved.remove(TensuraDataComponents.UNIQUE_EVOLUTIONS.get());
        GearHandler.initiateGearExistence(player.serverLevel(), evolved);
        GearHandler.initiateGearEvolution(player.serverLevel(), evolved);
        double nextMax = evolved.getOrDefault(TensuraDataComponents.MAX_EP.get(), 0.0);
        // If initialisation gives no positive maximum, the original stack stays in the hand
        // unchanged.
        if (nextMax <= 0.0) {
            return;
        }
        // The new EP is the larger of the old EP and any EP set by initialisation, capped at the
        // new maximum: old 100 with new max 250 and initialised 0 gives 100.
        evolved.set(TensuraDataComponents.EP.get(), Math.min(nextMax, Math.max(ep, evolved.getOrDefault(TensuraDataComponents.EP.get(), 0.0))));
        // Usable durability EP is capped at the new maximum: 300 with a new max of 250 gives 250.
        evolved.set(TensuraDataComponents.EP_DURABILITY.get(), Math.min(usable, nextMax));
        // A copy of the pre-evolution stack is passed as the source.
        evolved = GearEquipPipeline.completeEvolution(player, stack.copy(), evolved, GearSlotContext.equipment(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND));
        player.setItemInHand(hand, evolved);
        GearEvolution.debugLog("Native mining evolved {} -> {} at EP {}/{}", source, next, ep, max);
    }

    /**
     * Returns base × multiplier × context, or 0.0 when any factor is non-finite or not positive,
     * for example base 1.0, multiplier 2.0 and context 1.5 give 3.0.
     */
    static double configuredMiningEpGain(double contextMultiplier) {
        double base = GearRuntimeConfig.baseMiningEp;
        double multiplier = GearRuntimeConfig.miningEpMultiplier;
        if (!Double.isFinite(base) || !Double.isFinite(multiplier) || !Double.isFinite(contextMultiplier)
                || base <= 0.0 || multiplier <= 0.0 || contextMultiplier <= 0.0) {
            return 0.0;
        }
        // An overflow to infinity also yields 0.0, so callers never receive a non-finite gain.
        double gain = base * multiplier * contextMultiplier;
        return Double.isFinite(gain) ? gain : 0.0;
    }

    static boolean shouldAwardMiningEp(
            boolean axeHarvestingCandidate,
            boolean trackedNonAxe,
            boolean axeMineableBlock,
            boolean familyEnabled,
            double maxEp,
            double configuredGain
    ) {
        // A disabled family, a missing or non-positive MAX_EP, or a zero gain blocks the award
        // whatever the tool type.
        if (!familyEnabled || !Double.isFinite(maxEp) || !Double.isFinite(configuredGain)
                || maxEp <= 0.0 || configuredGain <= 0.0) {
            return false;
        }
        // Axe candidates only earn EP on axe-mineable blocks while axe-harvesting EP is enabled,
        // and they never fall through to the tool-chain rule.
        if (axeHarvestingCandidate) {
            return GearRuntimeConfig.enableAxeHarvestingEp && axeMineableBlock;
        }
        return GearRuntimeConfig.enableToolChains && trackedNonAxe;
    }

    private static double applyMiningEpAward(ItemStack tool, double gain) {
        return applyMiningEpAward(
                tool,
                gain,
                TensuraDataComponents.EP.get(),
                TensuraDataComponents.MAX_EP.get(),
                TensuraDataComponents.EP_DURABILITY.get()
        );
    }

    /**
     * Adds the gain to EP, capped at MAX_EP, and returns the new value; the component types are
     * parameters so callers can supply them. Example: EP 95, gain 10, max 100 stores 100.
     */
    static double applyMiningEpAward(
            ItemStack tool,
            double gain,
            DataComponentType<Double> epType,
            DataComponentType<Double> maxEpType,
            DataComponentType<Double> durabilityEpType
    ) {
        double current = tool.getOrDefault(epType, 0.0);
        double max = tool.getOrDefault(maxEpType, 0.0);
        // Invalid input leaves the stack untouched and returns the current EP as read.
        if (!Double.isFinite(current) || current < 0.0 || !Double.isFinite(max) || max <= 0.0
                || !Double.isFinite(gain) || gain <= 0.0) {
            return current;
        }
        double next = max > 0.0 ? Math.min(max, current + gain) : current + gain;
        tool.set(epType, next);
        // An existing durability EP value is kept, and a missing one is created as 0.0.
        if (!tool.has(durabilityEpType)) {
            tool.set(durabilityEpType, 0.0);
        }
        return next;
    }

    static Optional<ResourceLocation> milestoneBlockId(BlockState brokenState) {
        if (brokenState != null && !brokenState.isAir()) {
            return milestoneBlockId(BuiltInRegistries.BLOCK.getKey(brokenState.getBlock()), false);
        }
        return Optional.empty();
    }

    /**
     * Null ids, the air flag and the vanilla air id all map to empty, so air is never recorded as
     * a milestone block.
     */
    static Optional<ResourceLocation> milestoneBlockId(ResourceLocation blockId, boolean isAir) {
        if (isAir || blockId == null || blockId.equals(VANILLA_AIR_ID)) {
            return Optional.empty();
        }
        return Optional.of(blockId);
    }

    static void tryFallbackEvolution(ServerPlayer player, ItemStack stack, InteractionHand hand) {
        GearSlotContext context = GearSlotContext.equipment(
                hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND
        );
        tryFallbackEvolution(player, stack, context, evolved -> player.setItemInHand(hand, evolved));
    }

    /**
     * The replacement consumer receives the finished stack, which lets callers other than the hand
     * path place it. A null context or replacement throws before any checks.
     */
    static void tryFallbackEvolution(ServerPlayer player, ItemStack stack, GearSlotContext context, Consumer<ItemStack> replacement) {
        Objects.requireNonNull(context, "context");
        Objects.requireNonNull(replacement, "replacement");
        // Both EP components must be present, not merely defaulted, before this path can evolve a
        // stack.
        if (!GearEligibility.singleGear(stack) || !stack.has(TensuraDataComponents.EP.get()) || !stack.has(TensuraDataComponents.MAX_EP.get())) {
            return;
        }
        double ep = stack.getOrDefault(TensuraDataComponents.EP.get(), 0.0);
        double max = stack.getOrDefault(TensuraDataComponents.MAX_EP.get(), 0.0);
        if (!Double.isFinite(ep) || !Double.isFinite(max) || max <= 0.0 || ep < max) {
            return;
        }
        if (stagnated(player, stack)) {
            return;
        }

        // The chain id comes from the backpack-aware lookup, so the family check and the target
        // lookup use the effective chain item rather than the raw item.
        ResourceLocation current = TravelersBackpackEvolutionCompat.effectiveChainItemId(stack);
        if (!GearRuntimeConfig.isFamilyEnabled(current)) {
            return;
        }
        // Any result that is not valid yields a null target, which ends the attempt silently.
        EvolutionTargetValidator.Validation validation = EvolutionTargetValidator.resolveAndValidate(current, stack);
        ResourceLocation next = selectFallbackTarget(validation);
        if (next == null) {
            return;
        }
        Item nextItem = BuiltInRegistries.ITEM.get(next);
        Optional<String> milestoneBlock = MilestoneGateEvaluator.blockReason(player, stack, current, next);
        if (milestoneBlock.isPresent()) {
            GearEvolution.debugLog("Milestone blocked mining fallback evolution {} -> {}: {}", current, next, milestoneBlock.get());
            return;
        }

        // The snapshot is taken before the transmute so that skin preservation and
        // completeEvolution both see the unevolved stack.
        ItemStack preEvolutionSnapshot = stack.copy();
        ItemStack evolved = TravelersBackpackEvolutionCompat.preserveBackpackSkinAfterEvolution(preEvolutionSnapshot, stack.transmuteCopy(nextItem, stack.getCount()));
        // Evolution initialisation runs inside the unique-evolution cleanup, and whether the
        // target is a recognised owned row is passed along.
        GearStackTuning.runWithUniqueEvolutionCleanup(evolved, GearStackTuning.isRecognizedOwnedRow(next), () -> GearHandler.initiateGearEvolution(player.serverLevel(), evolved));
        replacement.accept(GearEquipPipeline.completeEvolution(player, preEvolutionSnapshot, evolved, context));
        GearEvolution.debugLog("Fallback evolved {} -> {} at EP {}/{}", current, next, ep, max);
    }

    /**
     * Returns null for a null or invalid validation, otherwise the validated target.
     */
    static ResourceLocation selectFallbackTarget(EvolutionTargetValidator.Validation validation) {
        return validation != null && validation.valid() ? validation.target() : null;
    }

    /**
     * Reports whether the stack has any level of Stagnation; both evolution paths use it to refuse
     * evolution.
     */
    private static boolean stagnated(ServerPlayer player, ItemStack stack) {
        return TensuraEnchantmentHelper.getEnchantmentLevel(player.serverLevel(), TensuraEnchantments.STAGNATION, stack) > 0;
    }

}
