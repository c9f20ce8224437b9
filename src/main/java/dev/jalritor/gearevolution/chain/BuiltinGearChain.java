/*
 * Holds one immutable row of the built-in chain table: the item, its starting and base maximum EP,
 * its gain, an optional next item, a stat scaling kind and an engraving map. The six-argument
 * constructor supplies an empty engraving map.
 */
package dev.jalritor.gearevolution.chain;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * One row in the built-in chain table ({@link GearEvolutionChains}).
 */
public record BuiltinGearChain(
        ResourceLocation item,
        int minEP,
        int baseMaxEP,
        double epGain,
        @Nullable ResourceLocation evolution,
        StatScalingKind statScaling,
        Map<ResourceLocation, Integer> engravings) {

    public BuiltinGearChain(
            ResourceLocation item,
            int minEP,
            int baseMaxEP,
            double epGain,
            @Nullable ResourceLocation evolution,
            StatScalingKind statScaling) {
        this(item, minEP, baseMaxEP, epGain, evolution, statScaling, Map.of());
    }

    /**
     * A null map becomes empty and any other map is stored as an immutable copy, so the caller's
     * later edits do not reach the record.
     */
    public BuiltinGearChain {
        engravings = engravings == null ? Map.of() : Map.copyOf(engravings);
    }
}
