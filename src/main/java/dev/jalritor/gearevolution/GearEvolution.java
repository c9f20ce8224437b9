/*
 * Holds the mod id and shared logger, and emits info-level debug messages tagged with the mod name
 * only while the runtime debug-logging flag is on.
 */
package dev.jalritor.gearevolution;

import com.mojang.logging.LogUtils;

import dev.jalritor.gearevolution.config.GearRuntimeConfig;

import org.slf4j.Logger;

public class GearEvolution {

    public static final String MOD_ID = "gearevolution";

    public static final Logger LOGGER = LogUtils.getLogger();

    private GearEvolution() {}

    public static void debugLog(String message, Object... args) {
        if (GearRuntimeConfig.enableDebugLogging) {
            LOGGER.info("[GearEvolution] " + message, args);
        }
    }
}
