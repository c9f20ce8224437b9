/*
 * Two JUnit tests start the host through Fabric. The first checks that the main and client
 * entrypoints run, that both JSON config files are created with defaults, that trait definitions
 * load, and that the config screen prints. The second checks that a reload followed by a tick
 * gives an inventory helmet its max EP.
 */
package dev.jalritor.gearevolution;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs through the Fabric start: one JVM, so one loader. */
class FabricStartTest {
    @TempDir
    Path config;

    /**
     * Plays the lines with the sample data pack only, with no action run between lines.
     */
    private String play(String... lines) {
        return GameSession.play("fabric", config, lines);
    }

    @Test
    void entrypointsLoadConfigReloadListenersCommandsAndModMenuScreen() throws Exception {
        String out = play("join", "op", "give mainhand minecraft:iron_sword", "data mainhand",
                "/gearevolution traits", "config");
        assertTrue(out.contains("main entrypoint dev.jalritor.gearevolution.fabric.GearEvolutionFabric"), out);
        assertTrue(out.contains("client entrypoint dev.jalritor.gearevolution.fabric.GearEvolutionFabricClient"), out);
        // The test writes no config file, so killEpMultiplier 1.0 can only come from the defaults
        // the loader writes on first start.
        assertTrue(Files.readString(config.resolve("gearevolution-common.json")).contains("\"killEpMultiplier\": 1.0"));
        assertTrue(Files.isRegularFile(config.resolve("gearevolution-client.json")));
        // The iron sword's max EP of 1500.0 matches the "0.0 / 1500.0" progress line in
        // GameSession.assertTooltips.
        assertTrue(out.contains("tensura:max_ep=1500.0"), out);
        assertTrue(out.contains("Trait definitions: 3"), out);
        assertTrue(out.contains("[General]") && out.contains("[Debug and Client]"), out);
    }

    @Test
    void reloadReconcilesTheInventory() {
        String out = play("join", "give inv 5 minecraft:iron_helmet", "data inv 5", "reload", "tick", "data inv 5");
        // Splitting the output at "> reload" separates the readout before the reload from the one
        // after the reload and tick.
        int reload = out.indexOf("> reload");
        assertFalse(out.substring(0, reload).contains("tensura:max_ep"), out);
        assertTrue(out.substring(reload).contains("tensura:max_ep=3200.0"), out);
    }
}
