/*
 * Holds one process-wide instance of each data catalog and of the addon-chain reload listener,
 * built once at class load and handed out through static getters. The addon-chain listener is also
 * the object registered for datapack reloads, so lookups through addonChains() use the same
 * instance that the reload registration adds.
 */
package dev.jalritor.gearevolution;

import dev.jalritor.gearevolution.chain.AddonChainReloadListener;
import dev.jalritor.gearevolution.chain.RuntimeGearExistenceCatalog;
import dev.jalritor.gearevolution.epcontext.ContextEpModifierCatalog;
import dev.jalritor.gearevolution.milestone.MilestoneCatalog;
import dev.jalritor.gearevolution.sets.SetCatalog;
import dev.jalritor.gearevolution.trait.TraitCatalog;

public final class GearEvolutionServices {

    /**
     * Registered for reloads as this exact instance, not a copy, so its get() lookups and the
     * reload share one object.
     */
    private static final AddonChainReloadListener ADDON_CHAINS = new AddonChainReloadListener();
    private static final RuntimeGearExistenceCatalog RUNTIME_GEAR_EXISTENCE = RuntimeGearExistenceCatalog.create();
    private static final TraitCatalog TRAIT_CATALOG = TraitCatalog.create();
    private static final SetCatalog SET_CATALOG = SetCatalog.create();
    private static final MilestoneCatalog MILESTONE_CATALOG = MilestoneCatalog.create();
    private static final ContextEpModifierCatalog CONTEXT_EP_MODIFIER_CATALOG = ContextEpModifierCatalog.create();

    private GearEvolutionServices() {}

    public static AddonChainReloadListener addonChains() {
        return ADDON_CHAINS;
    }

    public static RuntimeGearExistenceCatalog runtimeGearExistence() {
        return RUNTIME_GEAR_EXISTENCE;
    }

    public static TraitCatalog traitCatalog() {
        return TRAIT_CATALOG;
    }

    public static SetCatalog setCatalog() {
        return SET_CATALOG;
    }

    public static MilestoneCatalog milestoneCatalog() {
        return MILESTONE_CATALOG;
    }

    public static ContextEpModifierCatalog contextEpModifierCatalog() {
        return CONTEXT_EP_MODIFIER_CATALOG;
    }
}
