/*
 * Validates named balance presets and applies them by writing tuning values into
 * GearRuntimeConfig. Both methods trim and lower-case the name first, so " Fast_Track " matches
 * fast_track. Three presets each overwrite four fields; custom, unknown names and null change
 * nothing.
 */
package dev.jalritor.gearevolution.config;

/** Preset expansion and validation for Gear Evolution balance families. */
public final class BalancePresets {
    private BalancePresets() {}


    public static boolean isKnownPreset(String preset) {
        if (preset == null) {
            return false;
        }
        // custom counts as known here, yet applyIfNeeded treats it like an unknown name.
        return switch (preset.trim().toLowerCase()) {
            case "vanilla_like", "progression_heavy", "fast_track", "custom" -> true;
            default -> false;
        };
    }

    /**
     * Nothing is reset first: fields a preset does not list, and all fields for custom, keep their
     * current values. For example, applying custom after fast_track leaves thresholdMultiplier at
     * 0.85.
     */
    public static void applyIfNeeded(String preset) {
        if (preset == null) {
            return;
        }
        switch (preset.trim().toLowerCase()) {
            case "vanilla_like" -> {
                GearRuntimeConfig.thresholdMultiplier = 1.15;
                GearRuntimeConfig.killEpMultiplier = 1.0;
                GearRuntimeConfig.miningEpMultiplier = 1.0;
                GearRuntimeConfig.baseMiningEp = 2.0;
            }
            case "progression_heavy" -> {
                GearRuntimeConfig.thresholdMultiplier = 1.5;
                GearRuntimeConfig.killEpMultiplier = 0.9;
                GearRuntimeConfig.miningEpMultiplier = 0.9;
                GearRuntimeConfig.baseMiningEp = 2.0;
            }
            case "fast_track" -> {
                GearRuntimeConfig.thresholdMultiplier = 0.85;
                GearRuntimeConfig.killEpMultiplier = 1.15;
                GearRuntimeConfig.miningEpMultiplier = 1.15;
                GearRuntimeConfig.baseMiningEp = 2.5;
            }
            default -> {
                // custom and unknown presets leave the values unchanged
            }
        }
    }
}
