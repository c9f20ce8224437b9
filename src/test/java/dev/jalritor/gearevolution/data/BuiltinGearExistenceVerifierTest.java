/*
 * Runs BuiltinGearExistenceVerifier in a separate JVM on a folder holding correct files for the
 * first two built-in chains, a changed maxEP for the third, an extra minecraft/dirt.json, and
 * nothing for the rest. It then checks the exit code and output lines.
 */
package dev.jalritor.gearevolution.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jalritor.gearevolution.chain.BuiltinGearChain;
import dev.jalritor.gearevolution.chain.GearEvolutionChains;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BuiltinGearExistenceVerifierTest {

    @Test
    void namesMismatchedStaleAndMissingFilesAndExitsOne(@TempDir Path dir) throws Exception {
        List<BuiltinGearChain> chains = GearEvolutionChains.all();
        write(dir, chains.get(0), GearExistenceJson.toJsonObject(chains.get(0)).toString());
        write(dir, chains.get(1), GearExistenceJson.toJsonObject(chains.get(1)).toString());
        var wrong = GearExistenceJson.toJsonObject(chains.get(2));
        wrong.addProperty("maxEP", 1);
        write(dir, chains.get(2), wrong.toString());
        Files.createDirectories(dir.resolve("minecraft"));
        Files.writeString(dir.resolve("minecraft/dirt.json"), "{}");

        // A child process on the current classpath lets the test see the exit status, with stderr
        // merged into stdout. Exit 1 is expected, along with one Mismatch or Missing file line for
        // every chain except the two written correctly.
        Process process = new ProcessBuilder(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                BuiltinGearExistenceVerifier.class.getName(), dir.toString())
                .redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot stall on a full output pipe.
        String output = new String(process.getInputStream().readAllBytes());

        assertEquals(1, process.waitFor(), output);
        assertTrue(output.contains("Mismatch for " + chains.get(2).item()), output);
        assertTrue(output.contains("Stale gear_existence file not backed by GearEvolutionChains: minecraft/dirt.json"), output);
        assertTrue(output.contains("Missing file for " + chains.get(3).item()), output);
        assertEquals(chains.size() - 2, output.lines().filter(l -> l.startsWith("Missing file") || l.startsWith("Mismatch")).count(), output);
    }

    /**
     * Files are named namespace/path.json from the chain's item id, and the correctly written ones
     * produce no line.
     */
    private static void write(Path dir, BuiltinGearChain chain, String json) throws Exception {
        Path file = dir.resolve(chain.item().getNamespace()).resolve(chain.item().getPath() + ".json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }
}
