package dev.jalritor.gearevolution;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The other mods' gear through the NeoForge start, with other mods installed (--mods). */
class NeoForgeCompatTest {
    @TempDir
    Path config;

    /** Plays the lines with the mods installed; before reads the line at first (null: nothing to run). */
    private String play(String mods, String at, Runnable before, String... lines) {
        return GameSession.run(GameSession.args("neoforge", config, "--mods", mods),
                before == null ? Map.of() : Map.of(List.of(lines).indexOf(at), before), lines);
    }

    @Test
    void curioChangeKillAndJoinAreReconciled() {
        Path common = config.resolve("gearevolution-common.toml");
        String out = play("curios", "configreload", () -> edit(common, "balancePreset = \"custom\"", "balancePreset = \"fast_track\""),
                "join", "give curio back 0 sophisticatedbackpacks:backpack", "data curio back 0", "tick", "data curio back 0",
                "kill minecraft:enderman ep 100000", "data curio back 0", "kill minecraft:enderman ep 100000", "data curio back 0",
                "leave", "configreload", "join", "data curio back 0");
        String[] parts = out.split("\n> ");
        // The change event only queues; the end of the tick applies it.
        assertTrue(parts[3].startsWith("data curio back 0") && !parts[3].contains("max_ep"), parts[3]);
        assertTrue(parts[5].contains("tensura:max_ep=550.0") && parts[5].contains("tensura:ep=0.0"), parts[5]);
        // Kill EP 100000 x 0.003, then the evolution at MAX_EP.
        assertTrue(parts[7].contains("tensura:ep=300.0"), parts[7]);
        assertTrue(parts[9].contains("curio back 0: 1 sophisticatedbackpacks:copper_backpack")
                && parts[9].contains("tensura:evolution=sophisticatedbackpacks:iron_backpack"), parts[9]);
        // fast_track (thresholds x0.85) was loaded while Steve was away; his curio is reconciled as he joins.
        assertTrue(parts[13].contains("tensura:max_ep=1190.0"), parts[13]);
    }

    @Test
    void tnoCurioAwardIsCompletedByTheMixin() {
        String out = play("curios,tensura_tno", "", null, "join", "give curio ring 1 minecraft:iron_sword", "tick",
                "kill minecraft:enderman ep 100000", "data curio ring 1", "kill minecraft:enderman ep 900000", "data curio ring 1");
        String[] parts = out.split("\n> ");
        // TNO's award: 100000 x 0.005.
        assertTrue(parts[5].contains("tensura:ep=500.0"), parts[5]);
        // TNO put a new diamond sword in the slot; the mixin completed it (tracked chain) before any tick.
        assertTrue(parts[7].contains("curio ring 1: 1 minecraft:diamond_sword")
                && parts[7].contains("TrackedChain:\"minecraft:diamond_sword\""), parts[7]);
    }

    @Test
    void backpacksAndWeaponsKeepTheirDataAcrossEvolutionAndKillsRepairBackpacks() {
        String out = play("curios", "", null, "join",
                "give mainhand travelersbackpack:standard", "stash mainhand minecraft:apple 3", "kill minecraft:enderman ep 200000",
                "data mainhand", "component mainhand travelersbackpack:storage_slots 20", "kill minecraft:cow", "data mainhand",
                "give offhand sophisticatedbackpacks:backpack", "stash offhand minecraft:dirt 5",
                "component offhand sophisticatedcore:number_of_inventory_slots 18", "kill minecraft:cow", "data offhand",
                "kill minecraft:enderman ep 200000", "data offhand",
                "give mainhand simplyswords:iron_longsword", "component mainhand simplyswords:gem_power runefused_power",
                "give offhand iceandfire:copper_sword", "component offhand iceandfire:tick_counter 12",
                "kill minecraft:enderman ep 1000000", "data mainhand", "data offhand");
        String[] parts = out.split("\n> ");
        // Traveler's: the standard backpack now has tier 1 (iron) with its container and the tier's slot counts.
        assertTrue(parts[5].contains("travelersbackpack:backpack_container={0: 3 minecraft:apple}")
                && parts[5].contains("travelersbackpack:tier=1") && parts[5].contains("travelersbackpack:storage_slots=36"), parts[5]);
        assertTrue(parts[8].contains("travelersbackpack:storage_slots=36"), parts[8]);
        // Sophisticated: the too small slot override is repaired by the kill.
        assertTrue(parts[13].contains("sophisticatedcore:number_of_inventory_slots=27") && parts[13].contains("27 slots"), parts[13]);
        // Evolved to copper: the contents moved to the new stack's storage, which has the copper backpack's 45 slots.
        assertTrue(parts[15].contains("offhand: 1 sophisticatedbackpacks:copper_backpack") && parts[15].contains("45 slots")
                && parts[15].contains("{Slot:0,id:\"minecraft:dirt\",count:5}"), parts[15]);
        assertTrue(parts[21].contains("simplyswords:gold_longsword") && parts[21].contains("simplyswords:gem_power=runefused_power"), parts[21]);
        assertTrue(parts[22].contains("iceandfire:silver_sword") && parts[22].contains("iceandfire:tick_counter=12"), parts[22]);
    }

    private static void edit(Path file, String from, String to) {
        try {
            String text = Files.readString(file);
            assertTrue(text.contains(from), text);
            Files.writeString(file, text.replace(from, to));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
