// Stand-in for Tensura: one gear existence row (EP range, EP gain, evolution target) for an item.
package io.github.manasmods.tensura.data.existence.gear;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

public record GearExistenceData(
        ResourceLocation gear,
        int minEP,
        int maxEP,
        double epGain,
        Optional<ResourceLocation> evolution,
        Optional<Map<Holder<Enchantment>, Integer>> engravings,
        Optional<List<UniqueEvolution>> uniqueEvolution) {

    /** A special target the gear switches to once its EP reaches the given amount. */
    public record UniqueEvolution(double ep, ResourceLocation target) {
    }

    public static GearExistenceData getDefault(ResourceLocation gear, int minEP, int maxEP, double epGain) {
        return new GearExistenceData(gear, minEP, maxEP, epGain, Optional.empty(), Optional.empty(), Optional.empty());
    }

    public static GearExistenceData getDefault(ResourceLocation gear, int minEP, int maxEP, double epGain,
            ResourceLocation evolution) {
        return new GearExistenceData(gear, minEP, maxEP, epGain, Optional.of(evolution), Optional.empty(),
                Optional.empty());
    }
}
