/*
 * Reloads the trait catalog in two steps: prepare builds and fills a new catalog from the resource
 * manager, and apply publishes it into the shared catalog from GearEvolutionServices.
 */
package dev.jalritor.gearevolution.trait;

import dev.jalritor.gearevolution.GearEvolutionServices;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/** Reloads trait data and publishes it to the shared trait catalog. */
public final class TraitCatalogReloadListener
        extends SimplePreparableReloadListener<TraitCatalog> {

    @Override
    public String getName() {
        return "gearevolution/trait_catalog";
    }

    @Override
    protected TraitCatalog prepare(ResourceManager resourceManager, ProfilerFiller profilerFiller) {
        // A new instance keeps the live catalog untouched until apply runs.
        TraitCatalog prepared = TraitCatalog.create();
        prepared.reloadFromManager(resourceManager);
        return prepared;
    }

    @Override
    protected void apply(TraitCatalog prepared, ResourceManager resourceManager, ProfilerFiller profilerFiller) {
        GearEvolutionServices.traitCatalog().publishFrom(prepared);
    }
}
