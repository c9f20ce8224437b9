/*
 * Resolves an item stack's EP tier numbers from the first source that has them: a datapack addon
 * override, then a runtime gear_existence entry, then the builtin chain.
 */
package dev.jalritor.gearevolution.chain;

import dev.jalritor.gearevolution.GearEvolutionServices;
import dev.jalritor.gearevolution.compat.TravelersBackpackEvolutionCompat;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class GearTierResolution {

    /**
     * minEp, rawMaxEp and chainEpGain come from whichever source won, and itemId is the lookup id
     * used for all three sources.
     */
    public record TierSnapshot(int minEp, int rawMaxEp, double chainEpGain, ResourceLocation itemId) {}

    private GearTierResolution() {}

    public static Optional<TierSnapshot> resolve(ItemStack stack) {
        // Empty and stackable stacks never get a tier.
        if (stack.isEmpty() || stack.isStackable()) {
            return Optional.empty();
        }
        ResourceLocation lookup = TravelersBackpackEvolutionCompat.effectiveChainItemId(stack);
        if (!GearRuntimeConfig.isFamilyEnabled(lookup)) {
            return Optional.empty();
        }
        Optional<AddonGearChainOverride> addon = Optional.empty();
        if (GearRuntimeConfig.enableDatapackChainExtensions) {
            addon = GearEvolutionServices.addonChains().get(lookup);
        }
        BuiltinGearChain builtin = GearEvolutionChains.builtinFor(lookup);
        // An item needs an addon override or a builtin chain; a runtime entry alone is not enough,
        // though parseEntries only keeps entries for builtin items anyway.
        if (addon.isEmpty() && builtin == null) {
            return Optional.empty();
        }
        if (addon.isPresent()) {
            AddonGearChainOverride o = addon.get();
            return Optional.of(new TierSnapshot(o.minEP(), o.maxEP(), o.epGain(), lookup));
        }
        Optional<RuntimeGearExistenceCatalog.Entry> runtime = GearEvolutionServices.runtimeGearExistence().get(lookup);
        if (runtime.isPresent()) {
            RuntimeGearExistenceCatalog.Entry entry = runtime.get();
            return Optional.of(new TierSnapshot(entry.minEp(), entry.maxEp(), entry.epGain(), lookup));
        }
        // builtin is non-null here, since an empty addon with a null builtin has already returned
        // above.
        return Optional.of(new TierSnapshot(builtin.minEP(), builtin.baseMaxEP(), builtin.epGain(), lookup));
    }
}
