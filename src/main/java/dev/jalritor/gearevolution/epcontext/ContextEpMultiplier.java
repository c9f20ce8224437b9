/*
 * Computes the EP multiplier for a mining or kill event by multiplying together the multipliers of
 * every catalog row whose source, item filter and conditions all match. A configured cap is then
 * applied. summarize formats both the capped and uncapped values as a debug string, and a disabled
 * config switch makes the factor 1.0.
 */
package dev.jalritor.gearevolution.epcontext;

import dev.jalritor.gearevolution.GearEvolutionServices;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class ContextEpMultiplier {
    private ContextEpMultiplier() {
    }

    /**
     * For example, matching rows of 2.0 and 3.0 give 6.0, and with a cap of 4.0 the result is 4.0.
     * With no match the result is 1.0. Conditions are tested at contextPos in the player's current
     * level.
     */
    public static double product(ServerPlayer player, ItemStack stack, ContextEpSource source, BlockPos contextPos) {
        if (!GearRuntimeConfig.enableContextEpModifiers) {
            return 1.0D;
        }
        Level level = player.level();
        double p = 1.0D;
        for (EpModifierEntry e : GearEvolutionServices.contextEpModifierCatalog().entries()) {
            if (e.source() != source) {
                continue;
            }
            if (!e.matchesItem(stack)) {
                continue;
            }
            if (!e.allConditions(player, level, contextPos)) {
                continue;
            }
            p *= e.multiplier();
        }
        // A cap of zero or less disables capping; the cap only lowers the product and never raises
        // one below 1.
        double cap = GearRuntimeConfig.contextEpMaxStackedMultiplier;
        if (cap > 0.0D && p > cap) {
            p = cap;
        }
        return p;
    }

    public static String summarize(ServerPlayer player, ItemStack stack, ContextEpSource source, BlockPos contextPos) {
        if (!GearRuntimeConfig.enableContextEpModifiers) {
            return "ctxEp=off";
        }
        double raw = rawProduct(player, stack, source, contextPos);
        double applied = product(player, stack, source, contextPos);
        // The test is on the raw product, so rows that cancel out, such as 2.0 and 0.5, print
        // "ctxEp=1.0" with no breakdown.
        if (Math.abs(raw - 1.0D) < 1.0e-6D) {
            return "ctxEp=1.0";
        }
        return String.format(java.util.Locale.ROOT, "ctxEp=%.3f (raw=%.3f)", applied, raw);
    }

    /**
     * Uses the same matching loop as product, but without the config switch and without the cap.
     */
    private static double rawProduct(ServerPlayer player, ItemStack stack, ContextEpSource source, BlockPos contextPos) {
        Level level = player.level();
        double p = 1.0D;
        for (EpModifierEntry e : GearEvolutionServices.contextEpModifierCatalog().entries()) {
            if (e.source() != source) {
                continue;
            }
            if (!e.matchesItem(stack)) {
                continue;
            }
            if (!e.allConditions(player, level, contextPos)) {
                continue;
            }
            p *= e.multiplier();
        }
        return p;
    }
}
