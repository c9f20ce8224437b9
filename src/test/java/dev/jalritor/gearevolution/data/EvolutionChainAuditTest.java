package dev.jalritor.gearevolution.data;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EvolutionChainAuditTest {

    @Test
    void builtinTableWithSimplySwordsRowsHasNoProblem(@TempDir Path dir) throws Exception {
        Path report = dir.resolve("audit.md");
        EvolutionChainAudit.main(new String[] {report.toString()});

        String markdown = Files.readString(report);
        assertTrue(markdown.contains("- Total builtin rows: `482`"), markdown);
        assertTrue(markdown.contains("- Problems: `0`"), markdown);
    }
}
