/*
 * Checks a directory of gear-existence JSON against the chains from GearEvolutionChains.all():
 * each chain needs a file at <dir>/<namespace>/<path>.json whose parsed content equals
 * GearExistenceJson.toJsonObject for that chain, and no other .json file may exist anywhere under
 * the directory. Problems are gathered rather than stopping at the first, then all printed to
 * stderr and the process exits with status 1; with none it returns normally.
 */
package dev.jalritor.gearevolution.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dev.jalritor.gearevolution.chain.BuiltinGearChain;
import dev.jalritor.gearevolution.chain.GearEvolutionChains;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

public final class BuiltinGearExistenceVerifier {
    private BuiltinGearExistenceVerifier() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: BuiltinGearExistenceVerifier <gear_existence_dir>");
            System.exit(1);
        }
        Path root = Path.of(args[0]);
        // The stale-file pass compares walked paths, also absolutized and normalized, against
        // expectedFiles, so both sides must be spelled the same way to match.
        Path rootAbs = root.toAbsolutePath().normalize();
        List<String> errors = new ArrayList<>();
        Set<Path> expectedFiles = new HashSet<>();

        for (BuiltinGearChain c : GearEvolutionChains.all()) {
            Path file = rootAbs
                    .resolve(c.item().getNamespace())
                    .resolve(c.item().getPath() + ".json");
            expectedFiles.add(file);
            if (!Files.isRegularFile(file)) {
                errors.add("Missing file for " + c.item() + " -> " + file);
                continue;
            }
            String onDisk = Files.readString(file);
            JsonElement expected = GearExistenceJson.toJsonObject(c);
            // Comparing parsed JsonElement trees means whitespace and formatting differences in
            // the file are not reported.
            JsonElement actual = JsonParser.parseString(onDisk);
            // toJsonObject never writes uniqueEvolutions, so a file caught here is also reported
            // as a mismatch below.
            if (actual.isJsonObject() && actual.getAsJsonObject().has("uniqueEvolutions")) {
                errors.add("Offending bundled resource contains uniqueEvolutions: " + rootAbs.relativize(file));
            }
            if (!expected.equals(actual)) {
                errors.add("Mismatch for " + c.item() + " (" + file + ")");
            }
        }

        // When the directory is absent the walk is skipped; every chain has then already been
        // reported as missing.
        if (Files.isDirectory(rootAbs)) {
            try (Stream<Path> files = Files.walk(rootAbs)) {
                files.filter(Files::isRegularFile)
                        .filter(path -> path.getFileName().toString().endsWith(".json"))
                        .map(path -> path.toAbsolutePath().normalize())
                        .filter(path -> !expectedFiles.contains(path))
                        .forEach(path -> errors.add("Stale gear_existence file not backed by GearEvolutionChains: "
                                + rootAbs.relativize(path)));
            }
        }

        if (!errors.isEmpty()) {
            errors.forEach(System.err::println);
            System.exit(1);
        }
    }
}
