/*
 * Builds the Cloth Config screen: stored values are loaded, and the builder is configured with a
 * title, a restart notice and fields from the shared UI helper. Saving writes the same values
 * object back to disk.
 */
package dev.jalritor.gearevolution.fabric.integration;

import dev.jalritor.gearevolution.client.cloth.GearEvolutionClothUi;
import dev.jalritor.gearevolution.config.BalancePresets;
import dev.jalritor.gearevolution.fabric.config.FabricGearConfigLoader;

import me.shedaniel.clothconfig2.api.ConfigBuilder;

import net.minecraft.network.chat.Component;
import net.minecraft.client.gui.screens.Screen;

public final class GearEvolutionClothConfigScreens {

	private GearEvolutionClothConfigScreens() {}

	public static Screen create(Screen parent) {
		GearEvolutionClothUi.Values v = FabricGearConfigLoader.loadValuesForScreen();
		return configureBuilder(parent, v).build();
	}

	/**
	 * Sets up the config builder without building the screen.
	 */
	static ConfigBuilder configureBuilder(Screen parent, GearEvolutionClothUi.Values v) {
		ConfigBuilder builder = ConfigBuilder.create()
				.setParentScreen(parent)
				.setTitle(Component.translatable("config.gearevolution.title"))
				.setSavingRunnable(() -> {
					// A preset name that isBalancePresets does not recognise is stored as
					// "custom", so an unknown value is never saved as a preset.
					if (!BalancePresets.isKnownPreset(v.balancePreset)) {
						v.balancePreset = "custom";
					}
					FabricGearConfigLoader.saveValuesToDisk(v);
				});

		// The restart notice is added before fill runs, so it comes ahead of any entries that fill
		// puts in the general category.
		builder.getOrCreateCategory(Component.translatable("config.gearevolution.category.general"))
				.addEntry(builder.entryBuilder()
						.startTextDescription(Component.translatable(
								"config.gearevolution.fabric.restart_required"))
						.build());

		GearEvolutionClothUi.fill(builder, v, GearEvolutionClothUi.Presentation.FABRIC);
		return builder;
	}
}
