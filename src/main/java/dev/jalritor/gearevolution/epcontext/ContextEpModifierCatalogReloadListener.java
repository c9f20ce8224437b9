/*
 * Hooks the context EP catalog into the resource reload cycle: prepare parses everything into a
 * fresh, detached catalog, and apply publishes the result into the shared instance held by
 * GearEvolutionServices. Because the live list changes only in apply, readers never see a
 * half-loaded catalog.
 */
package dev.jalritor.gearevolution.epcontext;

import dev.jalritor.gearevolution.GearEvolutionServices;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public final class ContextEpModifierCatalogReloadListener extends SimplePreparableReloadListener<ContextEpModifierCatalog> {
    @Override
    public String getName() {
        return "gearevolution/context_ep_modifiers";
    }

    @Override
    protected ContextEpModifierCatalog prepare(ResourceManager resourceManager, ProfilerFiller profilerFiller) {
        // Parsing into a separate instance leaves the live catalog serving its old rows until
        // apply runs.
        ContextEpModifierCatalog prepared = ContextEpModifierCatalog.create();
        prepared.reloadFromManager(resourceManager);
        return prepared;
    }

    @Override
    protected void apply(ContextEpModifierCatalog prepared, ResourceManager resourceManager, ProfilerFiller profilerFiller) {
        GearEvolutionServices.contextEpModifierCatalog().publishFrom(prepared);
    }
}
