/*
 * Assigns a tool specialization string to a stack that a gear evolution produced, when its MAX_EP
 * component reaches the configured tier threshold. tryRoll runs a chain of guards first: the
 * feature flag, evolution detection, no existing specialization, and MAX_EP presence and size. It
 * then prefers the specialization the evolution chain defines for the source-to-target branch.
 * Only when no branch applies does it fall back to a list picked by the tool's path suffix,
 * choosing one entry from a hash of the source and target item keys, so the same pair always
 * yields the same result.
 */
package dev.jalritor.gearevolution.trait;

import dev.jalritor.gearevolution.GearEvolution;
import dev.jalritor.gearevolution.chain.ChainEvolutionResolver;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;

import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Rolls semantic tool specialization IDs on fresh tool tiers with high max EP potential. */
public final class GearToolSpecializationRoller {
    private GearToolSpecializationRoller() {
    }

    public static void tryRoll(ServerPlayer player, ItemStack from, ItemStack evolvedStack) {
        if (!GearRuntimeConfig.enableToolSpecializations) {
            return;
        }
        if (!TraitEvolutionDetector.isGearEvolution(from, evolvedStack)) {
            return;
        }
        // An existing specialization is never overwritten, so a repeated call on the same stack
        // does nothing.
        if (GearTraitStorage.hasToolSpecialization(evolvedStack)) {
            return;
        }

        // Stacks without a MAX_EP component are skipped even when the threshold is zero or
        // negative, which the getOrDefault fallback below would not ensure on its own.
        if (!evolvedStack.has(TensuraDataComponents.MAX_EP.get())) {
            return;
        }

        double maxEp = evolvedStack.getOrDefault(TensuraDataComponents.MAX_EP.get(), 0D);
        if (maxEp < GearRuntimeConfig.toolSpecializationTierMaxEP) {
            return;
        }

        ResourceLocation id = BuiltInRegistries.ITEM.getKey(evolvedStack.getItem());
        ResourceLocation fromId = fromItemKey(from);
        // A branch-defined specialization takes priority over the path-based fallback.
        var fromBranch = ChainEvolutionResolver.branchSpecializationForEvolution(fromId, id);
        if (fromBranch.isPresent()) {
            GearTraitStorage.setToolSpecialization(evolvedStack, fromBranch.get());
            GearEvolution.debugLog("Tool specialization {} from evolution branch {} -> {} (maxEP >= {})",
                    fromBranch.get(), fromId, id, GearRuntimeConfig.toolSpecializationTierMaxEP);
            return;
        }
        String path = id.getPath();
        List<String> options = optionsForToolPath(path);
        // Items whose path ends in none of the handled suffixes get no specialization.
        if (options == null) {
            return;
        }

        // Deterministic choice keyed by the source/target item pair.
        int idx = Math.floorMod((fromId.toString() + "|" + id).hashCode(), options.size());
        // floorMod keeps the index in [0, size) even for a negative hashCode; for example, a hash
        // of -3 with two options gives index 1, the second entry.
        String chosen = options.get(idx);
        GearTraitStorage.setToolSpecialization(evolvedStack, chosen);
        GearEvolution.debugLog("Rolled tool specialization {} on {} (maxEP >= {})", chosen, id, GearRuntimeConfig.toolSpecializationTierMaxEP);
    }

    private static ResourceLocation fromItemKey(ItemStack from) {
        return BuiltInRegistries.ITEM.getKey(from.getItem());
    }

    /**
     * Matches on the path suffix, so "iron_pickaxe" gets the pickaxe pair. It returns null rather
     * than an empty list for unmatched paths, and tryRoll checks for that null.
     */
    private static List<String> optionsForToolPath(String path) {
        if (path.endsWith("_pickaxe")) {
            return List.of("pickaxe_fortune", "pickaxe_speed");
        }
        if (path.endsWith("_shovel")) {
            return List.of("shovel_excavation", "shovel_utility");
        }
        if (path.endsWith("_hoe")) {
            return List.of("hoe_crop_utility", "hoe_hybrid_combat");
        }
        return null;
    }
}
