/*
 * Plugs the milestone catalog into resource reloading. prepare builds and fills a new catalog from
 * the resource manager in the preparation phase. apply then publishes that catalog's gates into
 * the shared service catalog, which also clears cached structure searches.
 */
package dev.jalritor.gearevolution.milestone;

import dev.jalritor.gearevolution.GearEvolutionServices;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public final class MilestoneCatalogReloadListener extends SimplePreparableReloadListener<MilestoneCatalog> {

    @Override
    public String getName() {
        return "gearevolution/milestone_gates";
    }

    @Override
    protected MilestoneCatalog prepare(ResourceManager resourceManager, ProfilerFiller profilerFiller) {
        MilestoneCatalog prepared = MilestoneCatalog.create();
        prepared.reloadFromManager(resourceManager);
        return prepared;
    }

    @Override
    protected void apply(MilestoneCatalog prepared, ResourceManager resourceManager, ProfilerFiller profilerFiller) {
        GearEvolutionServices.milestoneCatalog().publishFrom(prepared);
    }
}
