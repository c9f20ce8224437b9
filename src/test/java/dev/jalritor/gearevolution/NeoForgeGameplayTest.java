/*
 * Checks the gameplay systems (kill and mining EP, milestone gates, branching, set bonuses,
 * context EP modifiers, paused families, native Tensura hooks, awakening) through a NeoForge
 * session that has the gameplay data pack loaded. Each test writes its own common TOML, runs a
 * command script, and reads the output of the Nth run of a command by calling after(out, command,
 * n). The two play overloads share the same config directory. The map form can also rewrite the
 * TOML just before chosen script steps, which lets a later configreload see a different file.
 */
package dev.jalritor.gearevolution;

import static dev.jalritor.gearevolution.GameSession.after;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The gameplay jobs (issue 5) through the NeoForge start, with the sample and gameplay data packs. */
class NeoForgeGameplayTest {
    /**
     * JUnit creates a fresh directory for each test, so each test's TOML starts alone, with no
     * file left from another test.
     */
    @TempDir
    Path config;

    /** Writes gearevolution-common.toml, then plays the lines; edits maps a line number to a TOML rewrite run just before it. */
    private String play(String toml, Map<Integer, String> edits, String... lines) {
        // The starting TOML has to be on disk before the session begins, so that the first load
        // reads it.
        write(toml);
        // Each TOML text is wrapped in a Runnable that overwrites the common file. It is keyed by
        // the zero-based index of the script step it must run before. For example, key 4 in the
        // disabled-family test is the first "configreload".
        Map<Integer, Runnable> before = new HashMap<>();
        edits.forEach((line, edit) -> before.put(line, () -> write(edit)));
        // Every gameplay test loads the sample gameplay_pack data pack, which supplies the chains,
        // gates, sets and modifiers that the tests assert on.
        return GameSession.run(GameSession.args("neoforge", config, "--datapack", "stubs/host/sample/gameplay_pack"), before, lines);
    }

    /**
     * This is the common case: the TOML is written once, with no rewrites in the middle of the
     * script.
     */
    private String play(String toml, String... lines) {
        return play(toml, Map.of(), lines);
    }

    private void write(String toml) {
        try {
            // Only the common file is written; the client file is left to the session.
            Files.writeString(config.resolve("gearevolution-common.toml"), toml);
        } catch (IOException e) {
            // The IOException is wrapped as unchecked because it is thrown inside a Runnable.
            throw new UncheckedIOException(e);
        }
    }

    @Test
    void killEpContextBonusCountsEvolutionAndDeferredReconcile() {
        // The wooden sword takes plain and EP-heavy kills. The helmet sits in inventory slot 5 so
        // that the deferred reconcile can be seen across a tick, and the iron sword then meets a
        // milestone-gated award.
        String out = play("[milestones]\nenableMilestones = true\n[epModifiers]\nenableContextEpModifiers = true\n",
                "join", "give mainhand minecraft:wooden_sword", "give inv 5 minecraft:iron_helmet", "time night",
                "kill minecraft:zombie", "data mainhand", "kill minecraft:zombie ep 70000", "data mainhand", "data inv 5",
                "tick", "data inv 5", "give mainhand minecraft:iron_sword", "kill minecraft:zombie ep 1000000", "data mainhand");
        // Tensura's share (1000 x 0.003 = 3) plus the night_hunter bonus (x1.5), and the kill is counted.
        String first = after(out, "data mainhand", 1);
        // The first kill gives 1000 x 0.003 = 3 EP, and night_hunter multiplies it by 1.5, giving
        // 4.5. The Milestones kill counter also reads 1.
        assertTrue(first.contains("tensura:ep=4.5") && first.contains("Milestones:{Kills:1}"), out);
        // At MAX_EP Tensura's award evolved the sword and the mod completed it.
        assertTrue(after(out, "data mainhand", 2).contains("mainhand: 1 minecraft:stone_sword"), out);
        // The inventory reconcile queued by the kill runs on the next tick.
        assertFalse(after(out, "data inv 5", 1).contains("tensura:max_ep"), out);
        // The slot 5 helmet shows no max_ep before the tick and 3200 after it. The reconcile
        // queued by the kill therefore waits for the next tick.
        assertTrue(after(out, "data inv 5", 2).contains("tensura:max_ep=3200.0"), out);
        // A milestone-gated native award: EP is full, the item stays and its target is put back.
        String gated = after(out, "data mainhand", 3);
        // The gate keeps the iron sword from evolving even with EP at 1500. The pending target,
        // diamond_sword, stays stored on the item.
        assertTrue(gated.contains("minecraft:iron_sword") && gated.contains("tensura:ep=1500.0")
                && gated.contains("tensura:evolution=minecraft:diamond_sword"), out);
    }

    @Test
    void miningEpEvolvesChainToolsAndNativeTensuraTools() {
        // A baseMiningEP of 1000 makes a single stone enough to evolve the wooden pickaxe.
        String out = play("[general]\nbaseMiningEP = 1000.0\n",
                "join", "give mainhand minecraft:wooden_pickaxe", "mine minecraft:stone", "data mainhand",
                "give mainhand tensura:low_magisteel_pickaxe", "data mainhand", "mine minecraft:stone 9", "data mainhand",
                "mine minecraft:stone", "data mainhand");
        assertTrue(after(out, "data mainhand", 1).contains("mainhand: 1 minecraft:stone_pickaxe"), out);
        // Tensura's gear existence row gives the native pickaxe its EP; the registry row names its evolution.
        assertTrue(after(out, "data mainhand", 2).contains("tensura:evolution=tensura:high_magisteel_pickaxe"), out);
        // Nine stones at 1000 EP each give 9000.
        assertTrue(after(out, "data mainhand", 3).contains("tensura:ep=9000.0"), out);
        String evolved = after(out, "data mainhand", 4);
        // One more stone evolves the native pickaxe, and the new item takes its own MAX_EP of
        // 30000.
        assertTrue(evolved.contains("mainhand: 1 tensura:high_magisteel_pickaxe") && evolved.contains("tensura:max_ep=30000.0"), out);
    }

    @Test
    void completedEvolutionRepairsClearsRollsAndStrikesBack() {
        // A corruption backlash chance of 1.0 and an EP loss of 0.2 make the backlash certain and
        // easy to measure. The "daytime" gate is listed under allowed types while the mining
        // happens at night.
        String out = play("""
                [general]
                baseMiningEP = 100.0
                [traits]
                enableTraits = true
                traitRollChance = 1.0
                [tools]
                enableToolSpecializations = true
                toolSpecializationTierMaxEP = 0
                [milestones]
                milestoneAllowedTypes = "daytime"
                [corruption]
                enableCorruptionMode = true
                corruptionBacklashChance = 1.0
                corruptionEpLossFraction = 0.2
                """,
                "join", "give mainhand minecraft:wooden_pickaxe", "time night", "mine minecraft:stone", "data mainhand",
                "mine minecraft:stone", "data mainhand", "status");
        String before = after(out, "data mainhand", 1);
        // After one stone, the tool has one point of damage and a break count of 1. Both must be
        // gone once it evolves.
        assertTrue(before.contains("minecraft:damage=1") && before.contains("BreakCounts:{minecraft:stone:1}"), out);
        String evolved = after(out, "data mainhand", 2);
        assertTrue(evolved.contains("mainhand: 1 minecraft:stone_pickaxe"), out);
        // Repaired, counters cleared, specialization and trait rolled; the "daytime" gate would have
        // blocked at night, so the backlash took 20% of the carried EP and gave two effects.
        assertFalse(evolved.contains("minecraft:damage") || evolved.contains("Milestones"), out);
        assertTrue(evolved.contains("ToolSpecialization:\"pickaxe_") && evolved.contains("Traits:[\"examplepack:"), out);
        // 160 is what remains after losing 20%, so 200 EP was carried through the evolution.
        assertTrue(evolved.contains("tensura:ep=160.0"), out);
        assertTrue(after(out, "status", 1).contains("effects: weakness 100 ticks, slowness 100 ticks"), out);
    }

    @Test
    void milestoneGatesOfEveryTypeStrictModeAndAllowedTypes() {
        // Milestones are on, but "biome" is left out of the allowed types. A gate of a type that
        // is not allowed is skipped in non-strict mode, so the wooden axe evolves with no biome
        // check.
        String out = play("""
                [general]
                baseMiningEP = 100.0
                [milestones]
                enableMilestones = true
                milestoneAllowedTypes = "kill_count,dimension,y_below,y_above,block_break_count,inside_structure,near_structure"
                """,
                "join", "op",
                // biome is not an allowed type: skipped (not strict).
                "give mainhand minecraft:wooden_axe", "kill minecraft:zombie ep 1000000", "data mainhand",
                "kill minecraft:zombie ep 1000000", "/gearevolution inspect explain", "move 0.5 120 0.5", "kill minecraft:zombie",
                "kill minecraft:zombie ep 1000000", "/gearevolution inspect explain", "structure minecraft:desert_pyramid",
                "kill minecraft:zombie", "data mainhand", "move 0.5 64 0.5",
                "give mainhand minecraft:iron_sword", "kill minecraft:zombie ep 1000000", "/gearevolution inspect explain",
                "give mainhand minecraft:diamond_sword", "kill minecraft:zombie ep 10000000", "/gearevolution inspect explain",
                "dimension minecraft:the_nether", "kill minecraft:zombie", "/gearevolution inspect explain",
                "dimension minecraft:overworld", "give mainhand minecraft:iron_pickaxe", "mine minecraft:iron_ore 26",
                "/gearevolution inspect explain", "give mainhand minecraft:stone_pickaxe", "mine minecraft:stone 5",
                "/gearevolution inspect explain",
                // Strict mode, and biome allowed again.
                "config", "config set milestoneStrictMode true", "config set milestoneAllowedTypes biome,kill_count", "config save",
                "give mainhand minecraft:wooden_axe", "kill minecraft:zombie ep 1000000", "/gearevolution inspect explain",
                "biome minecraft:forest", "kill minecraft:zombie", "data mainhand",
                "kill minecraft:zombie ep 1000000", "/gearevolution inspect explain",
                "give mainhand minecraft:wooden_sword", "kill minecraft:zombie ep 1000000", "/gearevolution inspect explain");
        // The first gated evolution went through because the biome gate was skipped.
        assertTrue(after(out, "data mainhand", 1).contains("mainhand: 1 minecraft:stone_axe"), out);
        // Stone to iron axe needs y above 100, and the player is at 64.
        assertTrue(after(out, "/gearevolution inspect explain", 1).contains("reason=milestone-y_above:64/100"), out);
        // At y 120 the y gate passes, and the desert pyramid gate is the next one to block.
        assertTrue(after(out, "/gearevolution inspect explain", 2).contains("minecraft:iron_axe")
                && after(out, "/gearevolution inspect explain", 2).contains("reason=milestone-inside_structure:minecraft:desert_pyramid"), out);
        // Inside the pyramid, the kill completes the climb to diamond_axe.
        assertTrue(after(out, "data mainhand", 2).contains("mainhand: 1 minecraft:diamond_axe"), out);
        // The iron sword's gate counts kills, and only 1 of the 5 needed is done.
        assertTrue(after(out, "/gearevolution inspect explain", 3).contains("reason=milestone-kills:1/5"), out);
        assertTrue(after(out, "/gearevolution inspect explain", 4).contains("reason=milestone-dimension:minecraft:the_nether"), out);
        assertTrue(after(out, "/gearevolution inspect explain", 5).contains("reason=milestone-y_below:64/40"), out);
        // Either result is accepted. With 26 of 10 iron ore breaks, the pickaxe may already have
        // evolved to diamond_pickaxe before the explain runs.
        assertTrue(after(out, "/gearevolution inspect explain", 6).contains("reason=milestone-block_breaks:minecraft:iron_ore:26/10")
                || after(out, "/gearevolution inspect explain", 6).contains("Main: minecraft:diamond_pickaxe"), out);
        assertTrue(after(out, "/gearevolution inspect explain", 7).contains("reason=milestone-near_structure:minecraft:village"), out);
        // In strict mode with biome allowed again, the wooden axe is held by its forest gate until
        // the biome changes.
        assertTrue(after(out, "/gearevolution inspect explain", 8).contains("reason=milestone-biome:minecraft:forest"), out);
        assertTrue(after(out, "data mainhand", 3).contains("mainhand: 1 minecraft:stone_axe"), out);
        // In strict mode, a gate whose type is not allowed (y_above) blocks the evolution instead
        // of being skipped.
        assertTrue(after(out, "/gearevolution inspect explain", 9).contains("reason=milestone-type-disabled:y_above"), out);
        // A rule whose type has no evaluator is reported by its rule id and blocks in the same
        // way.
        assertTrue(after(out, "/gearevolution inspect explain", 10).contains("reason=milestone-no-evaluator:gameplay:no_such_rule"), out);
    }

    @Test
    void branchingStrategiesAndSpecializationFilter() {
        String[] strategies = {"deterministic_random", "weighted_random", "family_preference", "locked_by_tag"};
        // The first explain checks how the pickaxe specialization filters its options. The first
        // compact shows the stone sword under the default strategy.
        java.util.List<String> lines = new java.util.ArrayList<>(java.util.List.of("join", "op",
                "give mainhand minecraft:iron_pickaxe", "mine minecraft:stone 3", "/gearevolution inspect explain",
                "give mainhand minecraft:stone_sword", "/gearevolution inspect compact"));
        for (String strategy : strategies) {
            // Each strategy is applied through the config screen and saved before a fresh stone
            // sword is given. The gold/silver branch is turned off only for family_preference.
            lines.addAll(java.util.List.of("config", "config set branchingDefaultStrategy " + strategy,
                    "config set enableGoldSilverArmorBranch " + !strategy.equals("family_preference"), "config save",
                    "give mainhand minecraft:stone_sword", "/gearevolution inspect compact", "data mainhand"));
        }
        // The TOML is written first, then the script built above runs. A
        // toolSpecializationTierMaxEP of 0 goes with enableToolSpecializations.
        String out = play("""
                [general]
                baseMiningEP = 1000.0
                [tools]
                enableToolSpecializations = true
                toolSpecializationTierMaxEP = 0
                """, Map.of(), lines.toArray(String[]::new));
        // diamond_pickaxe's first option wants pickaxe_speed; the rolled pickaxe_fortune filters it out.
        String pickaxe = after(out, "/gearevolution inspect explain", 1);
        assertTrue(pickaxe.contains("Main: minecraft:diamond_pickaxe") && pickaxe.contains("spec=pickaxe_fortune")
                && pickaxe.contains("resolvedTarget=tensura:low_magisteel_pickaxe"), out);
        // Compact 1 is the default strategy's choice, silver_sword.
        assertTrue(after(out, "/gearevolution inspect compact", 1).contains("resolvedTarget=tensura:silver_sword"), out);
        // After that, compact N+1 and data mainhand N belong to the Nth strategy. So this is
        // deterministic_random, and data 2 below is weighted_random, which records its
        // BranchSource.
        assertTrue(after(out, "/gearevolution inspect compact", 2).contains("resolvedTarget=minecraft:iron_sword"), out);
        assertTrue(after(out, "data mainhand", 2).contains("BranchSource:\"minecraft:stone_sword:"), out);
        assertTrue(after(out, "/gearevolution inspect compact", 4).contains("resolvedTarget=minecraft:iron_sword"), out);
        // locked_by_tag, with the gold/silver branch turned back on, resolves to golden_sword.
        assertTrue(after(out, "/gearevolution inspect compact", 5).contains("resolvedTarget=minecraft:golden_sword"), out);
    }

    @Test
    void setBonusesAddTransientModifiersWithCrossFamilyPenalty() {
        // The cross-family penalty of 0.5 halves a set's bonus when the worn pieces come from more
        // than one family.
        String out = play("[sets]\nenableSetBonuses = true\nsetsCrossFamilyPenalty = 0.5\n",
                "join", "give head minecraft:iron_helmet", "give chest minecraft:iron_chestplate", "status",
                "give legs minecraft:iron_leggings", "give feet minecraft:iron_boots", "status",
                "give legs minecraft:diamond_leggings", "give feet minecraft:diamond_boots", "status");
        // Two iron pieces reach the iron_guard p2 tier, which adds +1.0 armor through a transient
        // modifier.
        assertTrue(after(out, "status", 1).contains("generic.armor = 1.0 [gearevolution:setbonus_armor/examplepack/iron_guard/p2 +1.0]"), out);
        // The full iron set raises max health to 24.
        assertTrue(after(out, "status", 2).contains("generic.max_health = 24.0"), out);
        String mixed = after(out, "status", 3);
        // Two iron and two diamond pieces give diamond_duelist p2 at +0.5 after the penalty, and
        // no health modifier remains.
        assertTrue(mixed.contains("generic.armor = 0.5") && mixed.contains("diamond_duelist/p2 +0.5")
                && mixed.contains("generic.max_health = 20.0 []"), out);
    }

    @Test
    void contextEpModifiersByTagFamilyAndConditions() {
        // The same EP is measured under changing time, height, biome and dimension. Each modifier
        // row is then seen on its own and combined with others.
        String out = play("[epModifiers]\nenableContextEpModifiers = true\n",
                "join", "give mainhand minecraft:wooden_sword", "time day", "kill minecraft:zombie", "time night",
                "kill minecraft:zombie", "data mainhand", "time day",
                "give mainhand minecraft:iron_pickaxe", "move 0.5 -10 0.5", "mine minecraft:stone", "move 0.5 64 0.5",
                "mine minecraft:stone", "biome minecraft:desert", "mine minecraft:stone", "data mainhand",
                "give mainhand minecraft:stone_sword", "dimension minecraft:the_nether", "kill minecraft:zombie", "data mainhand");
        // 3 by day, 3 + 1.5 at night.
        assertTrue(after(out, "data mainhand", 1).contains("tensura:ep=7.5"), out);
        // deep_tools below y 0: 2 x 2; then 2; then the TOOL family in a desert: 2 x 3.
        assertTrue(after(out, "data mainhand", 2).contains("tensura:ep=12.0"), out);
        // gameplay:gilded items in the Nether: 3 x 2.
        assertTrue(after(out, "data mainhand", 3).contains("tensura:ep=6.0"), out);
    }

    /**
     * The first configreload sees the armor family disabled and the second sees it re-enabled,
     * because the rewrites run before script steps 4 and 6.
     */
    @Test
    void disabledFamilyParksEpAndRestoresItAfterConfigReload() {
        String on = "[chains]\nenableArmorChains = true\n";
        String out = play(on, Map.of(4, "[chains]\nenableArmorChains = false\n", 6, on),
                "join", "give head minecraft:iron_helmet", "kill minecraft:zombie ep 100000", "data head",
                "configreload", "data head", "configreload", "data head");
        assertTrue(after(out, "data head", 1).contains("tensura:ep=300.0"), out);
        String parked = after(out, "data head", 2);
        // While the family is disabled, the 300 EP is moved into paused_ep and the live EP entry
        // is removed.
        assertTrue(parked.contains("paused_ep:{ep:300.0d") && !parked.contains("tensura:ep="), out);
        String restored = after(out, "data head", 3);
        // Once the family is enabled again, the parked EP returns to the item and the paused
        // record is gone.
        assertTrue(restored.contains("tensura:ep=300.0") && !restored.contains("paused_ep"), out);
    }

    @Test
    void tensuraGearHooksFilterAndRepairNativeInitiation() {
        // Turning off the gold/silver branch disables the silver sword's family, and the trait
        // roll chance of 1.0 makes sure the native tool gets a trait.
        String out = play("""
                [general]
                baseMiningEP = 1000.0
                [chains]
                enableGoldSilverArmorBranch = false
                [traits]
                enableTraits = true
                traitRollChance = 1.0
                """,
                "join", "give mainhand tensura:low_magisteel_shovel", "data mainhand", "give mainhand tensura:silver_sword",
                "data mainhand", "give mainhand minecraft:netherite_pickaxe", "mine minecraft:stone 14", "data mainhand",
                "mine minecraft:stone 30", "data mainhand");
        // Tensura's row names an unregistered item: the stored target is removed.
        String shovel = after(out, "data mainhand", 1);
        // The shovel keeps its EP cap from Tensura's row, but the evolution target is dropped
        // because it names an unregistered item.
        assertTrue(shovel.contains("tensura:max_ep=10000.0") && !shovel.contains("tensura:evolution"), out);
        // A disabled family: what Tensura's row gave is cleared.
        assertFalse(after(out, "data mainhand", 2).contains("tensura:max_ep"), out);
        // The stat stamp of the previous item is repaired when Tensura initiates the evolved item.
        String evolved = after(out, "data mainhand", 3);
        // Fourteen stones at 1000 EP evolve the netherite pickaxe. The stat stamp then has to name
        // the new item, not the old one.
        assertTrue(evolved.contains("mainhand: 1 tensura:low_magisteel_pickaxe")
                && evolved.contains("stat_migration_item:\"tensura:low_magisteel_pickaxe\""), out);
        // Native awakening gain: the row's 0.002 with the trait's x1.1.
        String nativeTool = after(out, "data mainhand", 4);
        // The native gain is 0.002 x 1.1 = 0.0022, and the untouched base value is kept as
        // TraitBaseEPGain.
        assertTrue(nativeTool.contains("tensura:high_magisteel_pickaxe") && nativeTool.contains("tensura:ep_gain=0.0022")
                && nativeTool.contains("TraitBaseEPGain:0.002d"), out);
    }

    @Test
    void awakenNeedsNoOperator() {
        // The awaken commands run without "op", and a Nether dimension gate blocks the first
        // attempt in the overworld.
        String out = play("[milestones]\nenableMilestones = true\n[awakening]\nenableAwakening = true\n",
                "join", "give mainhand minecraft:diamond_sword", "kill minecraft:zombie ep 5000000", "/gearevolution awaken",
                "dimension minecraft:the_nether", "move 0 30 0", "/gearevolution awaken", "data mainhand");
        assertTrue(out.contains("Milestone gate blocks evolution (milestone-dimension:minecraft:the_nether)"), out);
        assertTrue(out.contains("Awakened! (1x)"), out);
        String awakened = after(out, "data mainhand", 1);
        // Awakening spends the EP (back to 0), records a count of 1 and raises ep_gain.
        assertTrue(awakened.contains("Awakening:{Count:1}") && awakened.contains("tensura:ep=0.0")
                && awakened.contains("tensura:ep_gain=0.00432"), out);
    }

    @Test
    void anotherModsMilestoneRuleTypeIsEvaluated() {
        // "daytime" is a rule type that another mod registers. Allowing only that type makes it
        // the gate on stone_pickaxe.
        String out = play("""
                [general]
                baseMiningEP = 1000.0
                [milestones]
                enableMilestones = true
                milestoneAllowedTypes = "daytime"
                """,
                "join", "op", "/gearevolution milestones", "give mainhand minecraft:wooden_pickaxe", "time night",
                "mine minecraft:stone", "/gearevolution inspect explain", "time day", "mine minecraft:stone", "data mainhand");
        assertTrue(out.contains("next=minecraft:stone_pickaxe rules=daytime"), out);
        // At night the daytime rule refuses, giving the reason needs-day.
        assertTrue(after(out, "/gearevolution inspect explain", 1).contains("reason=daytime:needs-day"), out);
        // By day the same single stone completes the evolution.
        assertTrue(after(out, "data mainhand", 1).contains("mainhand: 1 minecraft:stone_pickaxe"), out);
    }
}
