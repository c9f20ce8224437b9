/*
 * Builds the evolution section of an item tooltip on the client. append first strips lines it
 * added earlier. It then reads progress from synced EP, MAX_EP and EVOLUTION components or, when
 * those are absent, from a client-side preview plus catalog or builtin-chain maxima. From these it
 * adds next-target, progress, branch-hint and block-reason lines, and on each path that gets past
 * the empty-stack check, GearTraitTooltip lines come last. reconcileCompatibilityCountdown
 * separately rewrites or removes another mod's remaining-EP countdown line so it agrees with the
 * same EP values.
 */
package dev.jalritor.gearevolution.client;

import dev.jalritor.gearevolution.GearEvolutionServices;
import dev.jalritor.gearevolution.chain.BuiltinGearChain;
import dev.jalritor.gearevolution.chain.ChainEvolutionResolver;
import dev.jalritor.gearevolution.chain.GearEvolutionChains;
import dev.jalritor.gearevolution.chain.RuntimeGearExistenceCatalog;
import dev.jalritor.gearevolution.compat.MiningGearCompat;
import dev.jalritor.gearevolution.compat.TravelersBackpackEvolutionCompat;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;
import dev.jalritor.gearevolution.diagnostics.GearEvolutionDiagnostics;
import dev.jalritor.gearevolution.integration.GearStackTuning;
import dev.jalritor.gearevolution.integration.GearTooltipTracking;

import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class EvolutionTooltipLines {
    /**
     * Translation key of a countdown line added by another mod; its arguments are rebuilt from
     * this stack's EP, or the line is removed when there is no next target.
     */
    private static final String TREPU_COUNTDOWN = "tooltip.tensura_trepu.gear_evolution_remaining";
    /**
     * Keys of the lines this class adds; they are stripped before each rebuild so repeated tooltip
     * passes never stack duplicates.
     */
    private static final Set<String> EVOLUTION_LINES = Set.of(
            "tooltip.gearevolution.next",
            "tooltip.gearevolution.progress",
            "tooltip.gearevolution.branch_hint",
            "tooltip.gearevolution.block_reason");

    private EvolutionTooltipLines() {}

    public static void append(ItemStack stack, List<Component> lines) {
        // Runs before the empty check so stale evolution lines are removed even for an empty
        // stack.
        removeEvolutionDetails(lines);
        if (stack.isEmpty()) {
            return;
        }
        if (GearTooltipTracking.presentationDisabled(stack)) {
            // A null next target with the values ep 0 and maxEp 1 only passes the guard, so any
            // countdown line is removed outright.
            reconcileCompatibilityCountdown(lines, null, 0, 1);
            GearTraitTooltip.append(stack, lines);
            return;
        }
        reconcileCompatibilityCountdown(stack, lines);
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        ResourceLocation chainLookupId = TravelersBackpackEvolutionCompat.effectiveChainItemId(stack);
        // Initialized means the stack carries both EP and MAX_EP, and the branches below then
        // prefer stored data over previews.
        boolean initialized = hasServerProgress(stack);
        boolean trackedByServer = initialized
                && (GearTooltipTracking.isTracked(stack, chainLookupId) || GearTooltipTracking.hasNativePresentation(stack));
        // Only trait lines are added when the tooltip option is off, or when the stack is neither
        // server-tracked nor eligible by chain and family rules.
        if (!GearRuntimeConfig.enableNextEvolutionTooltip
                || (!trackedByServer && !shouldAppendEvolutionDetails(chainLookupId, initialized))) {
            GearTraitTooltip.append(stack, lines);
            return;
        }
        // Initialized stacks use their stored EVOLUTION target, dropped when it is unregistered;
        // others ask the resolver for a preview of the next item.
        ResourceLocation nextTarget = initialized
                ? registeredTarget(stack.get(TensuraDataComponents.EVOLUTION.get()))
                : ChainEvolutionResolver.previewNext(itemId, stack);
        if (nextTarget == null) {
            GearTraitTooltip.append(stack, lines);
            return;
        }
        double ep = stack.getOrDefault(TensuraDataComponents.EP.get(), 0.0);
        double maxEp = stack.getOrDefault(TensuraDataComponents.MAX_EP.get(), 0.0);
        // An uninitialized stack has no real maximum, so one is taken from the runtime catalog and
        // scaled: a catalog maximum of 500 with thresholdMultiplier 1.5 shows 750.
        if (!initialized && maxEp < 1.0E-6) {
            maxEp = GearEvolutionServices.runtimeGearExistence()
                    .get(chainLookupId)
                    .map(RuntimeGearExistenceCatalog.Entry::maxEp)
                    .orElse(0);
            if (maxEp > 0) maxEp *= GearRuntimeConfig.thresholdMultiplier;
        }
        // If the catalog had nothing, the builtin chain's base maximum is scaled the same way;
        // with neither, maxEp stays 0 and the progress line is skipped.
        if (!initialized && maxEp < 1.0E-6) {
            BuiltinGearChain builtin = GearEvolutionChains.builtinFor(chainLookupId);
            if (builtin != null) {
                maxEp = builtin.baseMaxEP() * GearRuntimeConfig.thresholdMultiplier;
            }
        }
        appendProgressDetails(lines, evolutionLabel(nextTarget), ep, maxEp);
        if (GearRuntimeConfig.showTooltipBranchHint) {
            // The branch count comes from server tracking once initialized, otherwise from addon
            // chain data; only more than one branch earns a hint.
            int n = initialized
                    ? GearTooltipTracking.branchCount(stack)
                    : ChainEvolutionResolver.addonBranchCount(chainLookupId, stack);
            if (n > 1) {
                lines.add(Component.translatable("tooltip.gearevolution.branch_hint", n));
            }
        }
        // A block reason is shown only once the threshold is met, meaning maxEp is positive and EP
        // has reached it.
        if (GearRuntimeConfig.showTooltipBlockReason && maxEp > 0 && ep >= maxEp) {
            boolean familyEnabled = initialized || GearRuntimeConfig.isFamilyEnabled(chainLookupId);
            String reason = GearEvolutionDiagnostics.explainBlockedEvolution(stack, nextTarget, familyEnabled);
            // This reason is not shown as a block line.
            if (!"threshold-met-checking-tensura-evolution".equals(reason)) {
                lines.add(Component.translatable("tooltip.gearevolution.block_reason", reason));
            }
        }
        // Traits are appended last, after the evolution lines.
        GearTraitTooltip.append(stack, lines);
    }

    /**
     * Same check for a stack treated as uninitialized.
     */
    static boolean shouldAppendEvolutionDetails(ResourceLocation chainLookupId) {
        return shouldAppendEvolutionDetails(chainLookupId, false);
    }

    /**
     * Requires the tooltip option, plus either a recognized owned chain row or, once initialized,
     * a native tool; uninitialized stacks also need an enabled family.
     */
    static boolean shouldAppendEvolutionDetails(ResourceLocation chainLookupId, boolean initialized) {
        return GearRuntimeConfig.enableNextEvolutionTooltip
                && (GearStackTuning.isRecognizedOwnedRow(chainLookupId)
                        || (initialized && MiningGearCompat.isNativeTensuraTool(chainLookupId)))
                && (initialized || GearRuntimeConfig.isFamilyEnabled(chainLookupId));
    }

    private static boolean hasServerProgress(ItemStack stack) {
        return stack.has(TensuraDataComponents.EP.get())
                && stack.has(TensuraDataComponents.MAX_EP.get());
    }

    /**
     * A null id, the registry's default key, or an id not in the item registry all collapse to
     * null, meaning no next target.
     */
    private static ResourceLocation registeredTarget(ResourceLocation target) {
        return target == null
                        || target.equals(BuiltInRegistries.ITEM.getDefaultKey())
                        || !BuiltInRegistries.ITEM.containsKey(target)
                ? null
                : target;
    }

    private static void removeEvolutionDetails(List<Component> lines) {
        // Only translatable lines with one of the owned keys match; literal lines with similar
        // text stay.
        lines.removeIf(line -> line.getContents() instanceof TranslatableContents translation
                && EVOLUTION_LINES.contains(translation.getKey()));
    }

    /**
     * Strips old lines itself so callers can use it alone; a null label leaves the list with no
     * evolution lines.
     */
    static void appendProgressDetails(List<Component> lines, Component next, double ep, double maxEp) {
        removeEvolutionDetails(lines);
        if (next == null) {
            return;
        }
        lines.add(Component.translatable("tooltip.gearevolution.next", next));
        // Negative or non-finite EP, or a non-positive or non-finite maximum, keeps the next line
        // but omits progress.
        if (Double.isFinite(ep) && ep >= 0 && Double.isFinite(maxEp) && maxEp > 0) {
            // The percentage is floored and clamped to 0..100: ep 37.5 of 150 gives 25, and ep 200
            // of 150 gives 100.
            int pct = (int) Math.min(100, Math.max(0, Math.floor(100.0 * ep / maxEp)));
            lines.add(Component.translatable(
                    "tooltip.gearevolution.progress",
                    String.format(Locale.ROOT, "%.1f", ep),
                    String.format(Locale.ROOT, "%.1f", maxEp),
                    pct));
        }
    }

    /**
     * Reads the stack itself and does nothing unless the stack has EP and MAX_EP and its chain is
     * recognized, native or tracked.
     */
    public static void reconcileCompatibilityCountdown(ItemStack stack, List<Component> lines) {
        if (stack.isEmpty()) {
            return;
        }
        ResourceLocation chainId = TravelersBackpackEvolutionCompat.effectiveChainItemId(stack);
        if (!hasServerProgress(stack)
                || (!GearStackTuning.isRecognizedOwnedRow(chainId)
                        && !MiningGearCompat.isNativeTensuraTool(chainId)
                        && !GearTooltipTracking.isTracked(stack, chainId)
                        && !GearTooltipTracking.hasNativePresentation(stack))) {
            return;
        }
        double maxEp = stack.getOrDefault(TensuraDataComponents.MAX_EP.get(), 0.0);
        // Written as a negation so NaN is rejected along with zero and negatives.
        if (!(maxEp > 0)) {
            return;
        }
        ResourceLocation next = registeredTarget(stack.get(TensuraDataComponents.EVOLUTION.get()));
        reconcileCompatibilityCountdown(
                lines,
                next == null ? null : evolutionLabel(next),
                stack.getOrDefault(TensuraDataComponents.EP.get(), 0.0),
                maxEp);
    }

    static void reconcileCompatibilityCountdown(List<Component> lines, Component next, double ep, double maxEp) {
        if (!Double.isFinite(ep) || !Double.isFinite(maxEp) || maxEp <= 0) {
            return;
        }
        // A ListIterator lets matching lines be replaced or removed in place while walking the
        // list.
        ListIterator<Component> iterator = lines.listIterator();
        while (iterator.hasNext()) {
            Component line = iterator.next();
            if (!(line.getContents() instanceof TranslatableContents translation)
                    || !TREPU_COUNTDOWN.equals(translation.getKey())) {
                continue;
            }
            if (next == null) {
                iterator.remove();
                continue;
            }
            // Remaining EP is rounded up and never negative: maxEp 100 with ep 62.3 gives 38, and
            // ep above the maximum gives 0.
            long remaining = (long) Math.ceil(Math.max(0.0, maxEp - ep));
            // The rebuilt line keeps the original key, fallback text and style, and copies of the
            // old siblings are appended so trailing parts survive.
            MutableComponent corrected = Component.translatableWithFallback(
                            TREPU_COUNTDOWN, translation.getFallback(), remaining, next)
                    .setStyle(line.getStyle());
            line.getSiblings().forEach(sibling -> corrected.append(sibling.copy()));
            iterator.set(corrected);
        }
    }

    private static Component evolutionLabel(ResourceLocation evolutionTarget) {
        Item item = BuiltInRegistries.ITEM.get(evolutionTarget);
        // An unknown id, or one that resolves to the default item, shows the raw id text instead
        // of an item name.
        if (item == null || BuiltInRegistries.ITEM.getKey(item).equals(BuiltInRegistries.ITEM.getDefaultKey())) {
            return Component.literal(evolutionTarget.toString());
        }
        return new ItemStack(item).getHoverName();
    }
}
