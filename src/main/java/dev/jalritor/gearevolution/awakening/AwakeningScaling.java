/*
 * Turns an awakening count into an EP gain multiplier from a named curve, a per-level bonus and an
 * optional cap, and applies it to a chain gain only while awakening is enabled and the stack has
 * been awakened.
 */
package dev.jalritor.gearevolution.awakening;

import dev.jalritor.gearevolution.config.GearRuntimeConfig;

import java.util.Locale;

import net.minecraft.world.item.ItemStack;

public final class AwakeningScaling {

    private AwakeningScaling() {
    }

    /**
     * Chain gain scaled by the active awakening multiplier, or unchanged when awakening
     * is disabled or the stack has not been awakened.
     */
    public static double configuredGain(ItemStack stack, double chainGain) {
        int count = GearAwakeningStorage.getCount(stack);
        if (!GearRuntimeConfig.enableAwakening || count <= 0) {
            return chainGain;
        }
        return chainGain * multiplier(count, GearRuntimeConfig.awakeningScalingCurve,
            GearRuntimeConfig.awakeningEpGainBonusPerLevel, GearRuntimeConfig.awakeningMaxGainMultiplier);
    }

    /**
     * Count is floored at 1 and bonus at 0; a null or unknown curve id falls back to linear, and a
     * cap of zero or less means no cap. Example: count 4, bonus 0.5 and sqrt give 1 + 0.5 * 2 =
     * 2.0, or 1.5 with cap 1.5.
     */
    public static double multiplier(int awakeningTotal, String curveId, double bonusPerLevel, double maxMultiplier) {
        int c = Math.max(1, awakeningTotal);
        double b = Math.max(0.0, bonusPerLevel);
        String id = curveId == null ? "linear" : curveId.trim().toLowerCase(Locale.ROOT);
        double raw;
        switch (id) {
            case "sqrt" -> raw = 1.0 + b * Math.sqrt(c);
            case "diminishing" -> raw = 1.0 + b * (c / (1.0 + c));
            default -> raw = 1.0 + b * c;
        }
        double cap = maxMultiplier <= 0.0 ? Double.POSITIVE_INFINITY : maxMultiplier;
        return Math.min(cap, raw);
    }
}
