// Stand-in for Architectury: which loader runs and which mods are loaded; the host sets both.
package dev.architectury.platform;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public final class Platform {
    private static volatile boolean fabric;
    private static final Map<String, String> MOD_VERSIONS = new ConcurrentHashMap<>();

    private Platform() {
    }

    /** The host calls this with true when it boots through Fabric, false for NeoForge. */
    public static void setFabric(boolean runningOnFabric) {
        fabric = runningOnFabric;
    }

    public static void addMod(String modId, String version) {
        MOD_VERSIONS.put(modId, version);
    }

    public static boolean isFabric() {
        return fabric;
    }

    public static boolean isNeoForge() {
        return !fabric;
    }

    public static boolean isModLoaded(String modId) {
        return MOD_VERSIONS.containsKey(modId);
    }

    public static Optional<Mod> getOptionalMod(String modId) {
        String version = MOD_VERSIONS.get(modId);
        if (version == null) {
            return Optional.empty();
        }
        return Optional.of(() -> version);
    }
}
