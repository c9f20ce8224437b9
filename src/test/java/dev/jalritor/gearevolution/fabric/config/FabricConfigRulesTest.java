/*
 * Drives the Fabric config loader against real JSON files in a temp directory and reads the
 * results back from the static fields of GearRuntimeConfig. Every load writes to the same common
 * file name before applying it, so each load fully replaces the previous one, and keys it omits
 * return to their defaults. The tests pin per-key recovery from bad values, range clamping, the
 * separation between client and common files, and how a named balance preset overrides the
 * multipliers given in the file.
 */
package dev.jalritor.gearevolution.fabric.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jalritor.gearevolution.config.BalancePresets;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricConfigRulesTest {
    @TempDir
    Path dir;

    /**
     * Overwrites the common file and then applies it; the assertions rely on each call resetting
     * every key that the JSON leaves out.
     */
    private void load(String json) throws Exception {
        Path file = dir.resolve("gearevolution-common.json");
        Files.writeString(file, json);
        FabricGearConfigLoader.loadCommonAndApply(file);
    }

    @Test
    void eachBadValueResetsOnlyItsKeyAndRangesAreClamped() throws Exception {
        // The sub directory does not exist yet, so the first load must create it and write a
        // default file containing baseMiningEP 2.0.
        Path file = dir.resolve("sub/gearevolution-common.json");
        FabricGearConfigLoader.loadCommonAndApply(file);
        assertTrue(Files.readString(file).contains("\"baseMiningEP\": 2.0"), "first run writes defaults");

        load("{\"enableSetBonuses\":true,\"killEpMultiplier\":3}");
        assertTrue(GearRuntimeConfig.enableSetBonuses);
        // Every value here is wrong in some way: wrong type, out of range, fractional, null or
        // unknown. Per the asserts below, "abc" gives 1.0, 250 clamps to 100 and 0 to 0.1, 2.7
        // reads as 2, 9 clamps to 4, "TRUE" counts as true but "yes" does not, the curve name is
        // lowercased, 1 clamps to 0.95 and 5 ticks rise to 20, a negative tier max stays -7, the
        // number 3 becomes the string "3", and an unknown preset becomes custom.
        load("""
                {"killEpMultiplier":"abc","miningEpMultiplier":250,"thresholdMultiplier":0,"baseMiningEP":[1],
                 "traitMaxTraits":2.7,"setsRequiredPieces":9,"maxAwakenings":"five","enableTraits":"yes",
                 "enableMilestones":"TRUE","awakeningScalingCurve":"SQRT","corruptionEpLossFraction":1,
                 "corruptionEffectDurationTicks":5,"contextEpMaxStackedMultiplier":"NaN","enableArmorChains":null,
                 "toolSpecializationTierMaxEP":-7,"traitRollChance":-0.5,"milestoneAllowedTypes":3,"balancePreset":"mystery"}""");
        assertFalse(GearRuntimeConfig.enableSetBonuses, "a key left out of the file goes back to its default");
        assertEquals(1.0, GearRuntimeConfig.killEpMultiplier);
        assertEquals(100.0, GearRuntimeConfig.miningEpMultiplier);
        assertEquals(0.1, GearRuntimeConfig.thresholdMultiplier);
        assertEquals(2.0, GearRuntimeConfig.baseMiningEp);
        assertEquals(2, GearRuntimeConfig.traitMaxTraits);
        assertEquals(4, GearRuntimeConfig.setsRequiredPieces);
        assertEquals(5, GearRuntimeConfig.maxAwakenings);
        assertFalse(GearRuntimeConfig.enableTraits);
        assertTrue(GearRuntimeConfig.enableMilestones);
        assertEquals("sqrt", GearRuntimeConfig.awakeningScalingCurve);
        assertEquals(0.95, GearRuntimeConfig.corruptionEpLossFraction);
        assertEquals(20, GearRuntimeConfig.corruptionEffectDurationTicks);
        assertEquals(10.0, GearRuntimeConfig.contextEpMaxStackedMultiplier);
        assertTrue(GearRuntimeConfig.enableArmorChains);
        assertEquals(-7, GearRuntimeConfig.toolSpecializationTierMaxEP);
        assertEquals(0.0, GearRuntimeConfig.traitRollChance);
        assertEquals("3", GearRuntimeConfig.milestoneAllowedTypes);
        assertEquals("custom", GearRuntimeConfig.balancePreset);

        // A JSON array and a truncated object both leave every key at its default instead of
        // failing the load.
        load("[1,2]");
        assertFalse(GearRuntimeConfig.enableMilestones, "a non-object file keeps defaults");
        load("{\"enableMilestones\":true");
        assertFalse(GearRuntimeConfig.enableMilestones, "an unreadable file keeps defaults");

        Path client = dir.resolve("gearevolution-client.json");
        // Common is loaded with killEpMultiplier 3 first, so that the client file's 7 can be seen
        // being ignored; the string "no" reads as false for the tooltip flag.
        load("{\"killEpMultiplier\":3}");
        Files.writeString(client, "{\"showTooltipBlockReason\":true,\"enableNextEvolutionTooltip\":\"no\",\"killEpMultiplier\":7}");
        FabricGearConfigLoader.loadClientAndApply(client);
        assertTrue(GearRuntimeConfig.showTooltipBlockReason);
        assertFalse(GearRuntimeConfig.enableNextEvolutionTooltip);
        assertEquals(3.0, GearRuntimeConfig.killEpMultiplier, "the client file never changes common settings");
        // A client file that is not an object puts both client keys back to their defaults: block
        // reason off and next-evolution tooltip on.
        Files.writeString(client, "\"text\"");
        FabricGearConfigLoader.loadClientAndApply(client);
        assertFalse(GearRuntimeConfig.showTooltipBlockReason);
        assertTrue(GearRuntimeConfig.enableNextEvolutionTooltip);
    }

    /**
     * Each row loads the same file multipliers 3, 5, 6 and 7 with a different preset name. Known
     * presets match regardless of case and surrounding spaces and replace all four values, while
     * "custom" and the unknown "turbo" keep the file's numbers.
     */
    @Test
    void presetsOverrideTheFileMultipliersExceptCustom() throws Exception {
        // preset -> threshold, kill, mining, base mining
        Object[][] rows = {
                {" FAST_TRACK ", 0.85, 1.15, 1.15, 2.5},
                {"progression_heavy", 1.5, 0.9, 0.9, 2.0},
                {"Vanilla_Like", 1.15, 1.0, 1.0, 2.0},
                {"custom", 3.0, 5.0, 6.0, 7.0},
                {"turbo", 3.0, 5.0, 6.0, 7.0},
        };
        for (Object[] r : rows) {
            load("{\"balancePreset\":\"" + r[0] + "\",\"thresholdMultiplier\":3,\"killEpMultiplier\":5,"
                    + "\"miningEpMultiplier\":6,\"baseMiningEP\":7,\"enableTraits\":true}");
            String p = (String) r[0];
            // The four values are joined into one string so that a mismatch shows all of them,
            // labelled with the preset name.
            assertEquals(r[1] + "," + r[2] + "," + r[3] + "," + r[4], GearRuntimeConfig.thresholdMultiplier + ","
                    + GearRuntimeConfig.killEpMultiplier + "," + GearRuntimeConfig.miningEpMultiplier + ","
                    + GearRuntimeConfig.baseMiningEp, p);
            // A preset changes only the multipliers; enableTraits from the file stays true.
            assertTrue(GearRuntimeConfig.enableTraits, p);
        }
        // Null and empty names are not presets, and applying a null preset leaves the last loaded
        // base mining EP (7.0 from the turbo row) untouched.
        assertFalse(BalancePresets.isKnownPreset(null));
        assertFalse(BalancePresets.isKnownPreset(""));
        BalancePresets.applyIfNeeded(null);
        assertEquals(7.0, GearRuntimeConfig.baseMiningEp);
    }
}
