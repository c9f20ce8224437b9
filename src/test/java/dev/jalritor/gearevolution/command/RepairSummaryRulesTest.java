/*
 * Checks how GearEvolutionBrigadier.summarizeRepairResults turns a scanned-slot total, per-slot
 * reconciliation results and a failure count into RepairCounts, especially how skipped slots are
 * counted.
 */
package dev.jalritor.gearevolution.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.jalritor.gearevolution.chain.GearEvolutionFamily;
import dev.jalritor.gearevolution.reconcile.GearReconciliationResult;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class RepairSummaryRulesTest {

    private static GearReconciliationResult result(boolean recognized, boolean changed, int warnings) {
        return new GearReconciliationResult(recognized, changed, ResourceLocation.parse("minecraft:iron_sword"),
                GearEvolutionFamily.SWORD_AND_AXE, List.of(), java.util.Collections.nCopies(warnings, "w"));
    }

    @Test
    void skippedCountsUnrecognizedAndSilentSlotsButNotFailures() {
        List<GearReconciliationResult> inventory = new ArrayList<>();
        // The test gives 30 results against 41 scanned slots: 25 recognized and 3 changed, with 2
        // warnings on the first result and 1 on index 26, for 3 in all. Skipped is expected to be
        // 16: the 5 unrecognized results plus the 41 - 30 = 11 scanned slots that produced no
        // result.
        for (int i = 0; i < 30; i++) {
            inventory.add(result(i < 25, i < 3, i == 0 ? 2 : i == 26 ? 1 : 0));
        }
        assertEquals(new GearEvolutionBrigadier.RepairCounts(41, 25, 3, 16, 3, 0),
                GearEvolutionBrigadier.summarizeRepairResults(41, inventory, 0));
        // A failed held repair: no result, nothing skipped.
        assertEquals(new GearEvolutionBrigadier.RepairCounts(1, 0, 0, 0, 0, 1),
                GearEvolutionBrigadier.summarizeRepairResults(1, List.of(), 1));
        // An empty hand: one unrecognized, unchanged result.
        assertEquals(new GearEvolutionBrigadier.RepairCounts(1, 0, 0, 1, 0, 0),
                GearEvolutionBrigadier.summarizeRepairResults(1, List.of(result(false, false, 0)), 0));
        // More results than scanned slots never makes the silent-slot part negative.
        assertEquals(new GearEvolutionBrigadier.RepairCounts(1, 1, 1, 1, 0, 0),
                GearEvolutionBrigadier.summarizeRepairResults(1, List.of(result(true, true, 0), result(false, false, 0)), 0));
    }
}
