/*
 * Connects the runtime gear_existence catalog to resource reloading: prepare builds and fills a
 * fresh catalog, and apply hands its map to the shared service instance, so lookups never see a
 * half-loaded catalog.
 */
package dev.jalritor.gearevolution.chain;

import dev.jalritor.gearevolution.GearEvolutionServices;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public final class RuntimeGearExistenceReloadListener
        extends SimplePreparableReloadListener<RuntimeGearExistenceCatalog> {
    @Override
    public String getName() {
        return "gearevolution/runtime_gear_existence";
    }

    @Override
    protected RuntimeGearExistenceCatalog prepare(ResourceManager resourceManager, ProfilerFiller profilerFiller) {
        RuntimeGearExistenceCatalog prepared = RuntimeGearExistenceCatalog.create();
        prepared.reloadFromManager(resourceManager);
        return prepared;
    }

    /**
     * Runs after prepare finishes; publishFrom copies only the map reference.
     */
    @Override
    protected void apply(RuntimeGearExistenceCatalog prepared, ResourceManager resourceManager, ProfilerFiller profilerFiller) {
        GearEvolutionServices.runtimeGearExistence().publishFrom(prepared);
    }
}
