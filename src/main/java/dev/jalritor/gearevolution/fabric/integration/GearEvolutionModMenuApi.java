/*
 * Mod Menu integration: this returns a factory that builds the Cloth Config screen, using Mod
 * Menu's current screen as its parent.
 */
package dev.jalritor.gearevolution.fabric.integration;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class GearEvolutionModMenuApi implements ModMenuApi {

	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		return GearEvolutionClothConfigScreens::create;
	}
}
