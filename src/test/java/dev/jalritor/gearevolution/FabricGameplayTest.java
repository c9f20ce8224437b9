/*
 * Two JUnit tests run the host through Fabric with an extra gameplay data pack. Each writes a
 * common JSON config, plays a script of kills or block breaks, and uses GameSession.after to pick
 * out the output of the n-th "data mainhand" or "data inv 5" line. The checks cover EP gain,
 * milestone counting, evolution into the next item, and max EP that appears on an inventory item
 * only after a tick.
 */
package dev.jalritor.gearevolution;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static dev.jalritor.gearevolution.GameSession.after;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Kill and mining EP through the Fabric start (its own tick, join and block break events). */
class FabricGameplayTest {
    @TempDir
    Path config;

    /**
     * GameSession.args puts the sample pack first and appends the gameplay pack, so both packs
     * load. The empty map means no action runs between lines.
     */
    private String play(String json, String... lines) throws IOException {
        Files.writeString(config.resolve("gearevolution-common.json"), json);
        return GameSession.run(GameSession.args("fabric", config, "--datapack", "stubs/host/sample/gameplay_pack"), Map.of(), lines);
    }

    @Test
    void killEpContextBonusEvolutionAndDeferredReconcile() throws IOException {
        // Milestones and context modifiers are on. The script kills one zombie at night, then
        // grants 70000 EP, then grants 1000000 EP with an iron sword in hand.
        String out = play("{\"enableMilestones\": true, \"enableContextEpModifiers\": true}",
                "join", "give mainhand minecraft:wooden_sword", "give inv 5 minecraft:iron_helmet", "time night",
                "kill minecraft:zombie", "data mainhand", "kill minecraft:zombie ep 70000", "data mainhand", "data inv 5",
                "tick", "data inv 5", "give mainhand minecraft:iron_sword", "kill minecraft:zombie ep 1000000", "data mainhand");
        String first = after(out, "data mainhand", 1);
        // The first readout follows one night kill, so the milestone counter is expected to read
        // Kills:1.
        assertTrue(first.contains("tensura:ep=4.5") && first.contains("Milestones:{Kills:1}"), out);
        // The 70000 EP kill is expected to turn the wooden sword into a stone sword.
        assertTrue(after(out, "data mainhand", 2).contains("mainhand: 1 minecraft:stone_sword"), out);
        // Between the two "data inv 5" readouts comes one "tick". The helmet in slot 5 is expected
        // to have no max EP before it and 3200.0 after it.
        assertFalse(after(out, "data inv 5", 1).contains("tensura:max_ep"), out);
        assertTrue(after(out, "data inv 5", 2).contains("tensura:max_ep=3200.0"), out);
        String gated = after(out, "data mainhand", 3);
        // With milestones enabled, even 1000000 EP leaves the iron sword in hand unchanged, while
        // its data names diamond_sword as the next evolution.
        assertTrue(gated.contains("minecraft:iron_sword") && gated.contains("tensura:evolution=minecraft:diamond_sword"), out);
    }

    @Test
    void miningEpThroughBlockBreakEventEvolvesChainAndNativeTools() throws IOException {
        String out = play("{\"baseMiningEP\": 1000.0}",
                "join", "give mainhand minecraft:wooden_pickaxe", "mine minecraft:stone", "data mainhand",
                "give mainhand tensura:low_magisteel_pickaxe", "mine minecraft:stone 9", "data mainhand",
                "mine minecraft:stone", "data mainhand");
        assertTrue(after(out, "data mainhand", 1).contains("mainhand: 1 minecraft:stone_pickaxe"), out);
        assertTrue(after(out, "data mainhand", 2).contains("tensura:ep=9000.0"), out);
        // The tenth block pushes the pickaxe past its step, and it becomes the high magisteel
        // pickaxe.
        assertTrue(after(out, "data mainhand", 3).contains("mainhand: 1 tensura:high_magisteel_pickaxe"), out);
    }
}
