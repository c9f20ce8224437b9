/*
 * Registers a Cloth Config screen as this mod's NeoForge config screen. Opening it syncs runtime
 * settings from the stored specs and snapshots them into Values for the UI. Saving writes Values
 * back to runtime, normalizes the preset name, passes it to BalancePresets, and persists runtime
 * into the specs.
 */
package dev.jalritor.gearevolution.client;

import dev.jalritor.gearevolution.client.cloth.GearEvolutionClothUi;
import dev.jalritor.gearevolution.config.BalancePresets;
import dev.jalritor.gearevolution.config.GearEvolutionConfig;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;

import me.shedaniel.clothconfig2.api.ConfigBuilder;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

public final class GearEvolutionNeoForgeClientConfig {
    private GearEvolutionNeoForgeClientConfig() {
    }

    public static void register(ModContainer container) {
        container.registerExtensionPoint(
                IConfigScreenFactory.class,
                (mc, parent) -> GearEvolutionNeoForgeClientConfig.create(parent));
    }

    private static Screen create(Screen parent) {
        // Both syncs come first so the snapshot reflects the saved common and client settings, not
        // whatever runtime held before.
        GearEvolutionConfig.syncRuntimeFromSpecs();
        GearEvolutionConfig.syncRuntimeFromClientSpec();
        GearEvolutionClothUi.Values values = GearEvolutionClothUi.Values.fromRuntime();
        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(Component.translatable("config.gearevolution.title"))
                .setSavingRunnable(() -> {
                    values.applyToRuntime();
                    // An unrecognized preset name is replaced by custom before applyIfNeeded sees
                    // it.
                    if (!BalancePresets.isKnownPreset(GearRuntimeConfig.balancePreset)) {
                        GearRuntimeConfig.balancePreset = "custom";
                    }
                    BalancePresets.applyIfNeeded(GearRuntimeConfig.balancePreset);
                    // Runs after the preset step so the specs receive runtime as it stands once
                    // the preset has been handled.
                    GearEvolutionConfig.applyRuntimeToSpecsAndSave();
                });
        GearEvolutionClothUi.fill(builder, values, GearEvolutionClothUi.Presentation.NEOFORGE);
        return builder.build();
    }
}
