/*
 * Holds one parsed addon chain row: the item, its EP bounds and gain, a default evolution target,
 * and the branch options. The constructor checks the numbers through DefinitionNumbers.epRange and
 * stores branchOptions as an immutable copy, with null turned into an empty list.
 */
package dev.jalritor.gearevolution.chain;

import dev.jalritor.gearevolution.data.DefinitionNumbers;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** Datapack override from {@code data/<namespace>/addon_chains/<path>.json} keyed by item id. */
public record AddonGearChainOverride(ResourceLocation item, int minEP, int maxEP, double epGain, ResourceLocation evolution,
        List<EvolutionBranchOption> branchOptions) {
    public AddonGearChainOverride {
        DefinitionNumbers.epRange(minEP, maxEP, epGain);
        branchOptions = branchOptions == null ? List.of() : List.copyOf(branchOptions);
    }
}
