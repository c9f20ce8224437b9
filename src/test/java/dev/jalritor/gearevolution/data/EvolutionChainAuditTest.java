/*
 * Exercises the evolution chain audit two ways: end to end through main, which writes a Markdown
 * report to the path given as its first argument, and directly through audit on a hand-built list
 * of two chain rows. The first test pins the builtin row count and a zero problem total. The
 * second checks that a step back along the same scaling kind is reported as a mainline downgrade.
 */
package dev.jalritor.gearevolution.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jalritor.gearevolution.chain.BuiltinGearChain;
import dev.jalritor.gearevolution.chain.StatScalingKind;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EvolutionChainAuditTest {

    @Test
    void builtinTableWithSimplySwordsRowsHasNoProblem(@TempDir Path dir) throws Exception {
        Path report = dir.resolve("audit.md");
        EvolutionChainAudit.main(new String[] {report.toString()});

        String markdown = Files.readString(report);
        // Matching whole Markdown lines means a change to the builtin table size of 482 rows or to
        // the report wording fails here, with the full report as the failure message.
        assertTrue(markdown.contains("- Total builtin rows: `482`"), markdown);
        assertTrue(markdown.contains("- Problems: `0`"), markdown);
    }

    @Test
    void leatherToIronIsAnUpgradeAndIronToLeatherADowngrade() {
        ResourceLocation leather = ResourceLocation.parse("minecraft:leather_chestplate");
        ResourceLocation iron = ResourceLocation.parse("minecraft:iron_chestplate");
        // Leather points to iron and iron points back to leather, both under ARMOR_CHEST, so only
        // the iron-to-leather edge may be flagged.
        EvolutionChainAudit.Report report = EvolutionChainAudit.audit(List.of(
                new BuiltinGearChain(leather, 0, 550, 0.003, iron, StatScalingKind.ARMOR_CHEST),
                new BuiltinGearChain(iron, 0, 3200, 0.003, leather, StatScalingKind.ARMOR_CHEST)));

        // Other problem kinds are filtered out, so this checks just the downgrade message in the
        // form "kind: from -> to".
        assertEquals(List.of("unexpected-mainline-downgrade: " + iron + " -> " + leather),
                report.problemMessages().stream()
                        .filter(message -> message.startsWith("unexpected-mainline-downgrade")).toList());
    }
}
