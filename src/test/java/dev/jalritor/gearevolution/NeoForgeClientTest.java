/*
 * Drives the client-side features through a scripted NeoForge game session and checks its text
 * output. Each test seeds the temporary config directory with TOML, replays a list of commands
 * through GameSession, and asserts on the returned transcript or on the rewritten TOML files. The
 * three tests cover tooltip rendering, editing and saving through the config screen, and how
 * breaking progress behaves when a tool changes. Each test starts from an empty temporary
 * directory, so no state carries over between them.
 */
package dev.jalritor.gearevolution;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client jobs through the NeoForge start: tooltips, the config screen, mining progress. */
class NeoForgeClientTest {
    @TempDir
    Path config;

    @Test
    void tooltipShowsEvolutionProgressHintSpecializationAndTraits() throws IOException {
        // A trait roll chance of 1.0 makes a trait roll every time, and specializations are
        // switched on. The tooltip can then show a specialization and traits next to the progress
        // and hint lines.
        Files.writeString(config.resolve("gearevolution-common.toml"), """
                [general]
                baseMiningEP = 999.9
                [traits]
                enableTraits = true
                traitRollChance = 1.0
                [tools]
                enableToolSpecializations = true
                """);
        // These client flags turn on the branch hint and the block-reason lines that the tooltip
        // check expects.
        Files.writeString(config.resolve("gearevolution-client.toml"), """
                [tooltips]
                showTooltipBranchHint = true
                showTooltipBlockReason = true
                """);
        // The transcript comparison happens inside GameSession, so this test has no assertions of
        // its own.
        GameSession.assertTooltips("neoforge", config);
    }

    @Test
    void configScreenEditsAndSavesTheRuntimeAndTheTomlFiles() throws IOException {
        Path common = config.resolve("gearevolution-common.toml");
        Files.writeString(common, "[general]\nbalancePreset = \"turbo\"\n");
        // The first save must fail because traitMaxTraits 99 is over its maximum of 16, and "warp"
        // is not one of the preset choices. The second save happens after traitMaxTraits is set
        // back to 5, so it stores that value together with the kill multiplier and the branch
        // hint. The commands after it check that the running game picked up what was saved.
        String out = GameSession.play("neoforge", config, "config", "config set balancePreset warp",
                "config set traitMaxTraits 99", "config save", "config set traitMaxTraits 5",
                "config set killEpMultiplier 2.5", "config set showTooltipBranchHint true", "config save",
                "join", "give head minecraft:iron_helmet", "data head", "give mainhand minecraft:iron_sword", "tooltip mainhand");
        // Each category heading must stand on a line of its own, which is why newlines are placed
        // on both sides.
        for (String category : new String[] {"[General]", "[Chains and Branching]", "[Loadout Features]",
                "[Progression (Advanced)]", "[Debug and Client]"}) {
            assertTrue(out.contains("\n" + category + "\n"), out);
        }
        assertTrue(out.contains("balancePreset (Balance preset) = turbo"), out);
        assertTrue(out.contains("Not one of the choices [turbo, custom, vanilla_like, progression_heavy, fast_track]: warp"), out);
        // After this error, the next "config save" has to be refused.
        assertTrue(out.contains("traitMaxTraits = 99  (error: Value too large! (Maximum: 16))"), out);
        assertTrue(out.contains("the screen shows errors; nothing was saved"), out);
        assertTrue(out.contains("config screen saved and closed"), out);
        String toml = Files.readString(common);
        // The file now says "custom" instead of "turbo", so changing single values moves the
        // screen off its named preset.
        assertTrue(toml.contains("balancePreset = \"custom\"") && toml.contains("killEpMultiplier = 2.5")
                && toml.contains("traitMaxTraits = 5"), toml);
        assertTrue(Files.readString(config.resolve("gearevolution-client.toml")).contains("showTooltipBranchHint = true"));
        // The runtime took the saved values: kill EP x2.5 and the branch hint.
        assertTrue(out.contains("tensura:ep_gain=0.0075"), out);
        // The branch hint saved to the client file makes the tooltip list the possible evolutions.
        assertTrue(out.contains("  2 possible evolutions"), out);
    }

    @Test
    void miningProgressIsKeptWhenOnlyEpChangedAndResetOnAToolSwap() {
        String out = GameSession.play("neoforge", config, "join", "give mainhand minecraft:iron_pickaxe",
                "setblock 0 63 0 minecraft:stone", "dig 0 63 0 3", "mine minecraft:stone", "data mainhand",
                "dig 0 63 0", "give mainhand minecraft:diamond_pickaxe", "dig 0 63 0");
        // Three dig steps leave the stone at 20%.
        assertTrue(out.contains("""
                > dig 0 63 0 3
                [host] breaking minecraft:stone at 0 63 0: 20%
                """), out);
        assertTrue(out.contains("tensura:ep=2.0"), out);
        // Mining one stone gave EP (ep=2.0), and one more dig continues from 20% to 30%. Progress
        // therefore survives a change to the tool's EP only. Swapping to a different pickaxe
        // restarts it at 0%.
        assertTrue(out.contains("""
                > dig 0 63 0
                [host] breaking minecraft:stone at 0 63 0: 30%
                > give mainhand minecraft:diamond_pickaxe
                Gave 1 [minecraft:diamond_pickaxe] to Steve (mainhand)
                > dig 0 63 0
                [host] breaking minecraft:stone at 0 63 0: 0%
                """), out);
    }
}
