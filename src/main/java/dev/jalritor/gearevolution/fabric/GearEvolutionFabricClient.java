/*
 * Sets up the client side: it loads and applies the client config first, then registers an item
 * tooltip callback. That callback lets EvolutionTooltipLines append its lines to every tooltip.
 */
package dev.jalritor.gearevolution.fabric;

import dev.jalritor.gearevolution.client.EvolutionTooltipLines;
import dev.jalritor.gearevolution.fabric.config.FabricGearConfigLoader;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;

public final class GearEvolutionFabricClient implements ClientModInitializer {

	@Override
	public void onInitializeClient() {
		FabricGearConfigLoader.loadClientAndApply();
		ItemTooltipCallback.EVENT.register((stack, context, tooltipType, lines) ->
				EvolutionTooltipLines.append(stack, lines));
	}
}
