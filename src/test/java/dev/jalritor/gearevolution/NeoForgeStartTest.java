/*
 * Starts the game through NeoForge in one JVM and checks the plumbing that NeoForge provides. That
 * plumbing covers subscriber and command registration, reading, clamping and reloading the config
 * files, loading data packs, command permissions, and the inventory reconcile after a reload. Each
 * test replays a script with GameSession and checks the combined transcript. The config test also
 * reads back the TOML that the session wrote.
 */
package dev.jalritor.gearevolution;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs through the NeoForge start: one JVM, so one loader. */
class NeoForgeStartTest {
    @TempDir
    Path config;

    private String play(String... lines) {
        // This plain form has no data pack, so only the files the session itself writes are in the
        // config directory.
        return GameSession.play("neoforge", config, lines);
    }

    @Test
    void startRegistersSubscribersCommandsAndConfigScreen() {
        String out = play("join", "op", "/gearevolution milestonetypes", "config");
        // The output lists where each subscriber is registered: the handler on the game bus, the
        // client setup on the mod bus.
        assertTrue(out.contains("@EventBusSubscriber dev.jalritor.gearevolution.handler.GearInitHandler -> game bus"), out);
        assertTrue(out.contains("GearEvolutionNeoForgeClientEvents$Setup -> mod bus"), out);
        assertTrue(out.contains("Builtin milestone rule types"), out);
        assertTrue(out.contains("[General]") && out.contains("[Debug and Client]"), out);
    }

    @Test
    void configFilesAreWrittenThenReadAndReloadedIntoTheRuntime() throws IOException {
        Path common = config.resolve("gearevolution-common.toml");
        // The edit runs just before "configreload", after the session has written the default
        // file. It swaps in an out-of-range multiplier, the fast_track preset and a text value
        // where a number is expected.
        String out = GameSession.play("neoforge", config, "configreload", () -> edit(common), "join", "give head minecraft:iron_helmet",
                "data head", "configreload", "tick", "data head");
        assertTrue(out.contains("tensura:max_ep=3200.0"), out);
        // fast_track: thresholds x0.85 and kill EP x1.15 override the file's killEpMultiplier.
        assertTrue(out.contains("tensura:max_ep=2720.0"), out);
        // The kill gain becomes 0.003 x 1.15 = 0.00345, so the preset wins over the file's 250.
        assertTrue(out.contains("tensura:ep_gain=0.00345"), out);
        String written = Files.readString(common);
        // An out-of-range number goes to the nearest bound, a text value to the default.
        assertTrue(written.contains("killEpMultiplier = 100.0") && written.contains("traitMaxTraits = 3"), written);
        assertFalse(written.contains("many"), written);
        assertTrue(Files.readString(config.resolve("gearevolution-client.toml")).contains("enableNextEvolutionTooltip = true"));
    }

    private static void edit(Path file) {
        try {
            String toml = Files.readString(file);
            // The checks on the default text make sure the replacements below really hit.
            assertTrue(toml.contains("killEpMultiplier = 1.0") && toml.contains("balancePreset = \"custom\""), toml);
            Files.writeString(file, toml.replace("killEpMultiplier = 1.0", "killEpMultiplier = 250.0")
                    .replace("balancePreset = \"custom\"", "balancePreset = \"fast_track\"")
                    .replace("traitMaxTraits = 3", "traitMaxTraits = \"many\""));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    void datapackDefinitionsAreLoaded() {
        String out = play("join", "op", "give mainhand minecraft:iron_sword", "data mainhand",
                "give offhand minecraft:diamond_sword", "data offhand",
                "/gearevolution traits", "/gearevolution sets", "/gearevolution milestones", "/gearevolution epcontext");
        // D1 addon chain and D2 gear_existence override the builtin rows (2600 and 7000).
        assertTrue(out.contains("tensura:max_ep=1500.0"), out);
        // The gear_existence override replaces 7000 with 9000 for the diamond sword.
        assertTrue(out.contains("tensura:max_ep=9000.0"), out);
        assertTrue(out.contains("Trait definitions: 3"), out);
        assertTrue(out.contains("Set definitions: 2"), out);
        assertTrue(out.contains("Milestone gates loaded: 3"), out);
        assertTrue(out.contains("Context EP modifier rows: 2"), out);
    }

    @Test
    void commandsNeedOperatorAndAPlayer() {
        // The first "inspect" runs before "op". The console runs need a player, either the caller
        // or a named one.
        String out = play("join", "/gearevolution inspect", "op", "give mainhand minecraft:iron_helmet",
                "/gearevolution inspect compact", "/gearevolution dump", "/gearevolution repair held dry-run",
                "console /gearevolution inspect", "console /gearevolution inspect compact Steve");
        // The first inspect, run before "op", must fail.
        assertTrue(out.contains("Incorrect argument for command"), out);
        assertTrue(out.contains("Main: minecraft:iron_helmet (chain minecraft:iron_helmet)"), out);
        assertTrue(out.contains("Slot 0: minecraft:iron_helmet"), out);
        assertTrue(out.contains("Gear repair held dry-run: scanned=1, recognized=1"), out);
        // A console inspect with no player named gets this refusal.
        assertTrue(out.contains("A player is required to run this command here"), out);
    }

    @Test
    void reloadReconcilesTheInventory() {
        // The helmet in slot 5 is checked before the reload and again after one tick.
        String out = play("join", "give inv 5 minecraft:iron_helmet", "data inv 5", "reload", "tick", "data inv 5");
        int reload = out.indexOf("> reload");
        // Splitting the transcript at "> reload" shows that the slot carried no EP data before the
        // reload and got its 3200 cap only afterwards.
        assertFalse(out.substring(0, reload).contains("tensura:max_ep"), out);
        assertTrue(out.substring(reload).contains("tensura:max_ep=3200.0"), out);
    }
}
