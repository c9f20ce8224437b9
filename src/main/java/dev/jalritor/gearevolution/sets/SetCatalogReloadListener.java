/*
 * Plugs the set catalog into resource reloading. prepare parses all definitions into a new,
 * unshared SetCatalog, and apply then copies that result into the live catalog from
 * GearEvolutionServices. The shared instance is only written in apply, after parsing has finished.
 */
package dev.jalritor.gearevolution.sets;

import dev.jalritor.gearevolution.GearEvolutionServices;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public final class SetCatalogReloadListener extends SimplePreparableReloadListener<SetCatalog> {
    @Override
    public String getName() {
        return "gearevolution/set_catalog";
    }

    @Override
    protected SetCatalog prepare(ResourceManager resourceManager, ProfilerFiller profilerFiller) {
        SetCatalog prepared = SetCatalog.create();
        prepared.reloadFromManager(resourceManager);
        return prepared;
    }

    @Override
    protected void apply(SetCatalog prepared, ResourceManager resourceManager, ProfilerFiller profilerFiller) {
        GearEvolutionServices.setCatalog().publishFrom(prepared);
    }
}
