package dev.jalritor.gearevolution;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.launch.Launcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/** Plays lines in the example host, started through the given loader with the sample data pack. */
final class GameSession {
    static final String DATAPACK = "stubs/host/sample/datapack";

    private GameSession() {
    }

    static String play(String loader, Path config, String... lines) {
        return run(args(loader, config), Map.of(), lines);
    }

    /** Runs {@code beforeLine} just before the game reads the line {@code at}. */
    static String play(String loader, Path config, String at, Runnable beforeLine, String... lines) {
        return run(args(loader, config), Map.of(List.of(lines).indexOf(at), beforeLine), lines);
    }

    /** The start arguments: loader, config folder, the sample data pack, then any extra arguments. */
    static String[] args(String loader, Path config, String... extra) {
        return Stream.concat(Stream.of("--loader", loader, "--config", config.toString(), "--datapack", DATAPACK),
                Stream.of(extra)).toArray(String[]::new);
    }

    /** Plays the lines; before maps a line's index to an action run just before the game reads that line. */
    static String run(String[] args, Map<Integer, Runnable> before, String... lines) {
        return Launcher.run(args, new BufferedReader(new StringReader(String.join("\n", lines))) {
            private int read;

            @Override
            public String readLine() throws IOException {
                Runnable action = before.get(read++);
                if (action != null) {
                    action.run();
                }
                return super.readLine();
            }
        });
    }

    /** The output after the n-th occurrence of the line "> line". */
    static String after(String out, String line, int n) {
        int at = -1;
        for (int i = 0; i < n; i++) {
            at = out.indexOf("> " + line + "\n", at + 1);
        }
        assertTrue(at >= 0, out);
        int end = out.indexOf("\n> ", at + 1);
        return out.substring(at, end < 0 ? out.length() : end);
    }

    /**
     * U1 in either loader (the config files switch on traits, specializations and both hints): the
     * tooltip shows next item, progress, branch hint, specialization and traits, and Tensura Trepu's
     * countdown line ("1600 EP until ..." at 999.9 of 2600) is rewritten.
     */
    static void assertTooltips(String loader, Path config) {
        String out = run(args(loader, config, "--mods", "tensura_trepu"), Map.of(), "join", "give mainhand minecraft:iron_sword",
                "tooltip mainhand", "give mainhand minecraft:iron_pickaxe", "mine minecraft:stone", "tooltip mainhand",
                "mine minecraft:stone", "mine minecraft:stone", "tick", "tooltip mainhand");
        assertTrue(out.contains("""
                  Iron Sword
                  1500 EP until evolving into Diamond Sword
                  Next evolution: Diamond Sword
                  Progress: 0.0 / 1500.0 EP (0%)
                  2 possible evolutions
                """), out);
        assertTrue(out.contains("""
                  Iron Pickaxe
                  1601 EP until evolving into Diamond Pickaxe
                  Next evolution: Diamond Pickaxe
                  Progress: 999.9 / 2600.0 EP (38%)
                """), out);
        assertTrue(out.contains("""
                  Diamond Pickaxe
                  4400 EP until evolving into Netherite Pickaxe
                  Next evolution: Netherite Pickaxe
                  Progress: 2600.0 / 7000.0 EP (37%)
                  Specialization: Fortune Pickaxe
                  Traits:
                """ + "  trait.examplepack."), out);
    }
}
