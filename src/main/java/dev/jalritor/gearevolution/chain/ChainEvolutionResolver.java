/*
 * Works out which item a chain item evolves into, given its id and optionally the live stack. Each
 * lookup passes the first source that has an entry through rawUnfilteredTarget, and that source
 * decides even when its target is null. The result then goes through EvolutionTransitionPolicy and
 * a registry check, so air, blocked or uninstalled targets all come back as null. Addon rows with
 * branch options narrow their choices by tool specialization, transition policy and installation,
 * then pick one by the configured strategy. The weighted_random strategy may save its pick in the
 * stack's custom data so later calls repeat it; previewNext follows the same path but never
 * writes.
 */
package dev.jalritor.gearevolution.chain;

import dev.jalritor.gearevolution.GearEvolution;
import dev.jalritor.gearevolution.GearEvolutionServices;
import dev.jalritor.gearevolution.compat.TravelersBackpackEvolutionCompat;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;
import dev.jalritor.gearevolution.trait.GearTraitStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves the <strong>next</strong> item in a chain: {@code itemId => nextItemId} ({@code minecraft:air} =&gt; terminal).
 *
 * <h2>Resolution order</h2>
 * <ol>
 *   <li><strong>Addon / datapack</strong> – {@code data/*&#47;addon_chains/} via {@link GearEvolutionServices#addonChains()} (Travelers' backpacks use a virtual {@code item} id for lookup only; see {@link TravelersBackpackEvolutionCompat}).</li>
 *   <li><strong>Runtime gear catalog</strong> – {@link GearEvolutionServices#runtimeGearExistence()}.</li>
 *   <li><strong>Built-in contract</strong> – {@link GearEvolutionChains}.</li>
 * </ol>
 *
 * <p><strong>Registry filter:</strong> after the raw {@code item => evolution} line is chosen, the target must exist in {@link BuiltInRegistries#ITEM}. Missing items are treated as <strong>terminal</strong>.
 *
 * <p><strong>Branching:</strong> optional {@code evolutionOptions} on an addon row; see {@link AddonGearChainOverride#branchOptions()}.
 */
public final class ChainEvolutionResolver {
    /**
     * An air target marks the end of a chain and is turned into null.
     */
    private static final ResourceLocation AIR = ResourceLocation.withDefaultNamespace("air");

    private ChainEvolutionResolver() {}

    /**
     * Next chain item for {@code itemId}, or {@code null} when there is no link (terminal or unknown item).
     *
     * <p>Callers that care about Travelers stored loadouts should use
     * {@link #resolveNext(ResourceLocation, net.minecraft.world.item.ItemStack)} with the live stack.
     */
    @Nullable
    public static ResourceLocation resolveNext(ResourceLocation itemId) {
        // An empty stack skips the effective-id mapping and the specialization filter, and makes a
        // weighted pick use the item-id seed.
        return resolveNext(itemId, ItemStack.EMPTY);
    }

    /**
     * When {@code contextStack} is given, uses its effective chain id for lookup
     * (see {@link TravelersBackpackEvolutionCompat}).
     */
    @Nullable
    public static ResourceLocation resolveNext(ResourceLocation itemId, ItemStack contextStack) {
        // For a non-empty stack, the effective id from the compat class is used for the lookup;
        // when it equals itemId, nothing changes.
        ResourceLocation resolvedItemId = itemId;
        if (contextStack != null && !contextStack.isEmpty()) {
            ResourceLocation effective = TravelersBackpackEvolutionCompat.effectiveChainItemId(contextStack);
            if (!effective.equals(itemId)) {
                resolvedItemId = effective;
            }
        }
        // preview is false here, so the weighted_random strategy may write its pick into
        // contextStack's custom data.
        ResourceLocation raw = rawEvolutionTarget(resolvedItemId, contextStack);
        return filterUninstalledTarget(raw, ChainEvolutionResolver::isItemRegistered);
    }

    @Nullable
    private static ResourceLocation rawEvolutionTarget(ResourceLocation resolvedItemId, ItemStack contextStack) {
        return EvolutionTransitionPolicy.filterTarget(
                resolvedItemId,
                rawUnfilteredTarget(resolvedItemId, contextStack, false));
    }

    @Nullable
    public static ResourceLocation previewNext(ResourceLocation itemId, ItemStack contextStack) {
        // Same path as resolveNext, but with preview set, so a weighted pick is never saved to the
        // stack.
        ResourceLocation source = contextStack != null && !contextStack.isEmpty()
                ? TravelersBackpackEvolutionCompat.effectiveChainItemId(contextStack)
                : itemId;
        return filterUninstalledTarget(
                EvolutionTransitionPolicy.filterTarget(
                        source,
                        rawUnfilteredTarget(source, contextStack, true)),
                ChainEvolutionResolver::isItemRegistered);
    }

    @Nullable
    private static ResourceLocation rawUnfilteredTarget(
            ResourceLocation resolvedItemId,
            ItemStack contextStack,
            boolean preview) {
        // Once an addon entry exists, its result is final, even a null from fully filtered
        // branches; the runtime catalog and built-in table are not consulted.
        if (GearRuntimeConfig.enableDatapackChainExtensions) {
            Optional<AddonGearChainOverride> addon = GearEvolutionServices.addonChains().get(resolvedItemId);
            if (addon.isPresent()) {
                return resolveFromAddon(addon.get(), resolvedItemId, contextStack, preview);
            }
        }
        Optional<RuntimeGearExistenceCatalog.Entry> runtime =
                GearEvolutionServices.runtimeGearExistence().get(resolvedItemId);
        if (runtime.isPresent()) {
            // A runtime entry likewise decides alone, even when its evolution is null.
            return runtime.get().evolution();
        }
        BuiltinGearChain builtin = GearEvolutionChains.builtinFor(resolvedItemId);
        return builtin != null ? builtin.evolution() : null;
    }

    /** Returns {@code null} for air or for a target that is not installed. */
    @Nullable
    static ResourceLocation filterUninstalledTarget(
            @Nullable ResourceLocation target,
            Predicate<ResourceLocation> installed) {
        if (target == null || AIR.equals(target)) {
            return null;
        }
        return installed.test(target) ? target : null;
    }

    private static boolean isItemRegistered(ResourceLocation id) {
        return BuiltInRegistries.ITEM.containsKey(id);
    }

    /**
     * Counts the branch options that pass the specialization, policy and registry filters; 0 when
     * extensions are off or no addon row exists. It looks up itemId as given, without the
     * effective-id mapping.
     */
    public static int addonBranchCount(ResourceLocation itemId, ItemStack contextStack) {
        if (!GearRuntimeConfig.enableDatapackChainExtensions) {
            return 0;
        }
        return GearEvolutionServices.addonChains().get(itemId)
                .map(o -> filterInstalledBranchTargets(
                        filterAllowedBranchTargets(
                                itemId,
                                filterByToolSpecialization(contextStack, o.branchOptions())),
                        ChainEvolutionResolver::isItemRegistered).size())
                .orElse(0);
    }

    /**
     * Specialization band for this {@link ResourceLocation item => target} if the addon chain declares it
     * (skipping open/{@code any} entries).
     */
    public static Optional<String> branchSpecializationForEvolution(ResourceLocation fromItem, ResourceLocation toItem) {
        // Returns the first option for toItem with a concrete band; open options for the same
        // target are passed over, and the list order decides among several.
        if (!GearRuntimeConfig.enableDatapackChainExtensions) {
            return Optional.empty();
        }
        Optional<AddonGearChainOverride> addon = GearEvolutionServices.addonChains().get(fromItem);
        if (addon.isEmpty()) {
            return Optional.empty();
        }
        for (EvolutionBranchOption o : addon.get().branchOptions()) {
            if (!o.target().equals(toItem)) {
                continue;
            }
            if (o.isSpecializationOpen()) {
                continue;
            }
            return Optional.of(o.specialization());
        }
        return Optional.empty();
    }

    /**
     * Tool specialization filter, then {@link GearRuntimeConfig#branchingDefaultStrategy}: optional
     * {@link EvolutionBranchOption#itemTag()} preference, family preference, or stable weighted roll.
     */
    @Nullable
    private static ResourceLocation resolveFromAddon(
            AddonGearChainOverride addon,
            ResourceLocation itemId,
            ItemStack contextStack,
            boolean preview) {
        // With branching off or no options, the single default evolution is returned and still
        // goes through the caller's filters.
        if (!GearRuntimeConfig.enableBranchingEvolutions || addon.branchOptions().isEmpty()) {
            return addon.evolution();
        }
        List<EvolutionBranchOption> specialized =
                filterByToolSpecialization(contextStack, addon.branchOptions());
        // A specialization mismatch blocks the evolution entirely instead of falling back to the
        // default target.
        if (specialized.isEmpty()) {
            return null;
        }
        // When the policy rules out every branch, the result is likewise null with no fallback.
        List<EvolutionBranchOption> options = filterAllowedBranchTargets(itemId, specialized);
        if (options.isEmpty()) {
            return null;
        }
        List<EvolutionBranchOption> installedOptions =
                filterInstalledBranchTargets(options, ChainEvolutionResolver::isItemRegistered);
        // Only the case where every allowed branch is unregistered falls back to the default
        // evolution.
        if (installedOptions.isEmpty()) {
            // No branch target is installed; fall back to the default evolution.
            return addon.evolution();
        }
        options = installedOptions;
        // The value is trimmed and lowercased, so " Weighted_Random " still matches; a null or
        // unknown value takes the first remaining option.
        final String strategy = GearRuntimeConfig.branchingDefaultStrategy == null
                ? "first"
                : GearRuntimeConfig.branchingDefaultStrategy.trim().toLowerCase();
        return switch (strategy) {
            case "deterministic_random" -> {
                // floorMod keeps the index in range for a negative hash: a hash of -7 with 3
                // options gives index 2, the same for this item every time.
                int idx = Math.floorMod(itemId.toString().hashCode(), options.size());
                yield options.get(idx).target();
            }
            case "weighted_random" -> stableWeightedChoice(options, itemId, contextStack, !preview);
            case "family_preference" -> pickFamilyPreference(options);
            case "locked_by_tag" -> pickLockedByTag(options, contextStack, itemId);
            default -> options.get(0).target();
        };
    }

    @Nullable
    private static ResourceLocation pickFamilyPreference(List<EvolutionBranchOption> options) {
        List<EvolutionBranchOption> preferred = new ArrayList<>();
        for (EvolutionBranchOption o : options) {
            // Picks the first option whose target family is enabled in config, or else the first
            // option overall.
            if (GearRuntimeConfig.isFamilyEnabled(o.target())) {
                preferred.add(o);
            }
        }
        if (!preferred.isEmpty()) {
            return preferred.get(0).target();
        }
        return options.get(0).target();
    }

    @Nullable
    private static ResourceLocation pickLockedByTag(
            List<EvolutionBranchOption> options,
            ItemStack stack,
            ResourceLocation itemId) {
        // The first tagged option whose tag contains the stack wins. Otherwise the first untagged
        // option is used, and null, meaning terminal, comes back when every option carries a
        // non-matching tag.
        if (stack != null && !stack.isEmpty()) {
            for (EvolutionBranchOption o : options) {
                if (o.itemTag().isPresent()) {
                    var tag = TagKey.create(Registries.ITEM, o.itemTag().get());
                    if (stack.is(tag)) {
                        return o.target();
                    }
                }
            }
        }
        for (EvolutionBranchOption o : options) {
            if (o.itemTag().isEmpty()) {
                return o.target();
            }
        }
        return null;
    }

    @Nullable
    private static ResourceLocation stableWeightedChoice(
            List<EvolutionBranchOption> options,
            ResourceLocation source,
            ItemStack stack,
            boolean persist) {
        // With no stack, or with the deterministic-seed setting on, the pick depends only on the
        // item id and nothing is stored.
        if (stack == null || stack.isEmpty() || GearRuntimeConfig.branchingUseDeterministicSeed) {
            return pickWeighted(options, source, true);
        }
        // copyTag returns a copy, so edits reach the stack only through the stack.set call below.
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        CompoundTag ge = root.getCompound("Gearevolution");
        // The signature includes every option's fields through the record's toString, so any
        // datapack change to the options invalidates a stored pick.
        String signature = source + ":" + options;
        ResourceLocation stored = ResourceLocation.tryParse(ge.getString("BranchTarget"));
        // A stored pick is reused only when the signature still matches and its target is still
        // among the filtered options.
        if (signature.equals(ge.getString("BranchSource")) && stored != null
                && options.stream().anyMatch(o -> o.target().equals(stored))) {
            return stored;
        }
        // A preview without a stored pick falls back to the seeded pick, so it can differ from the
        // random roll a real resolve later saves.
        if (!persist) {
            return pickWeighted(options, source, true);
        }
        // The real roll is saved under BranchSource and BranchTarget in the Gearevolution
        // compound, which fixes the branch for this stack.
        ResourceLocation selected = pickWeighted(options, source, false);
        ge.putString("BranchSource", signature);
        ge.putString("BranchTarget", selected.toString());
        root.put("Gearevolution", ge);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        return selected;
    }

    private static ResourceLocation pickWeighted(
            List<EvolutionBranchOption> options,
            ResourceLocation itemId,
            boolean deterministic) {
        // Weights are divided by the largest one; the proportions stay the same. Example: weights
        // 2, 1, 1 become 1, 0.5, 0.5 with a sum of 2. A pick in [0,1) takes the first option,
        // [1,1.5) the second, and [1.5,2) the third.
        double largest = options.stream().mapToDouble(EvolutionBranchOption::weight).max().orElse(1.0);
        double sum = 0;
        for (EvolutionBranchOption o : options) {
            sum += o.weight() / largest;
        }
        if (sum <= 0) {
            return options.get(0).target();
        }
        double pick;
        if (deterministic) {
            // The seed is built only from the namespace and path hashes, so the same item always
            // draws the same pick.
            long seed = itemId.getNamespace().hashCode() * 1_000_003L + itemId.getPath().hashCode();
            pick = new Random(seed).nextDouble() * sum;
        } else {
            pick = ThreadLocalRandom.current().nextDouble() * sum;
        }
        double acc = 0;
        for (EvolutionBranchOption o : options) {
            acc += o.weight() / largest;
            if (pick < acc) {
                return o.target();
            }
        }
        // Used when floating-point rounding leaves pick at or above the final running total.
        return options.get(options.size() - 1).target();
    }

    /**
     * An empty input is returned as is; otherwise a new list keeps the options whose target is
     * neither air nor unregistered.
     */
    static List<EvolutionBranchOption> filterInstalledBranchTargets(
            List<EvolutionBranchOption> options,
            Predicate<ResourceLocation> installed) {
        if (options.isEmpty()) {
            return options;
        }
        List<EvolutionBranchOption> filtered = new ArrayList<>();
        for (EvolutionBranchOption option : options) {
            if (filterUninstalledTarget(option.target(), installed) != null) {
                filtered.add(option);
            }
        }
        return filtered;
    }

    /**
     * Drops the options whose target the transition policy blocks for this source item.
     */
    static List<EvolutionBranchOption> filterAllowedBranchTargets(
            ResourceLocation source,
            List<EvolutionBranchOption> options) {
        return options.stream()
                .filter(option -> dev.jalritor.gearevolution.chain.EvolutionTransitionPolicy
                        .filterTarget(source, option.target()) != null)
                .toList();
    }

    /**
     * Keeps only options that accept the stack's tool specialization; a stack without one keeps all options.
     * If that filter leaves nothing, the caller should treat the evolution as <strong>not available</strong>
     * (no fallback to {@link AddonGearChainOverride#evolution} for this call).
     */
    private static List<EvolutionBranchOption> filterByToolSpecialization(
            ItemStack stack,
            List<EvolutionBranchOption> options) {
        if (options.isEmpty()) {
            return options;
        }
        if (stack == null || stack.isEmpty()) {
            return options;
        }
        // A missing or blank specialization keeps every option; a filter that leaves none writes a
        // debug line and returns the empty list.
        String spec = GearTraitStorage.getToolSpecializationOr(stack, "").trim();
        if (spec.isEmpty()) {
            return options;
        }
        List<EvolutionBranchOption> filtered = new ArrayList<>();
        for (EvolutionBranchOption o : options) {
            if (o.acceptsToolSpecialization(spec)) {
                filtered.add(o);
            }
        }
        if (filtered.isEmpty()) {
            GearEvolution.debugLog(
                    "Branch filter: no evolutionOptions match tool specialization {}; blocking transition for {}",
                    spec,
                    BuiltInRegistries.ITEM.getKey(stack.getItem()));
        }
        return filtered;
    }
}
