package dev.jalritor.gearevolution;

import host.launch.Launcher;

import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.file.Path;

/** Plays lines in the example host, started through the given loader with the sample data pack. */
final class GameSession {
    static final String DATAPACK = "stubs/host/sample/datapack";

    private GameSession() {
    }

    static String play(String loader, Path config, String... lines) {
        return Launcher.run(args(loader, config), String.join("\n", lines));
    }

    /** Runs {@code beforeLine} just before the game reads the line {@code at}. */
    static String play(String loader, Path config, String at, Runnable beforeLine, String... lines) {
        return Launcher.run(args(loader, config), new BufferedReader(new StringReader(String.join("\n", lines))) {
            @Override
            public String readLine() throws java.io.IOException {
                String line = super.readLine();
                if (at.equals(line)) {
                    beforeLine.run();
                }
                return line;
            }
        });
    }

    private static String[] args(String loader, Path config) {
        return new String[] {"--loader", loader, "--config", config.toString(), "--datapack", DATAPACK};
    }
}
