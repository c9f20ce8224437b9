/*
 * Writes a gear existence record onto a stack: engravings become enchantments, EP values are
 * clamped and set, and the evolution and unique-evolution components are set or removed. The two
 * should-remove helpers decide those branches, and unique evolutions stay only while stat scaling
 * is enabled in the runtime config.
 */
package dev.jalritor.gearevolution.integration;

import dev.jalritor.gearevolution.config.GearRuntimeConfig;

import io.github.manasmods.tensura.data.existence.gear.GearExistenceData;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import net.minecraft.world.item.ItemStack;

public final class GearExistenceApplicator {
    private GearExistenceApplicator() {}

    public static void apply(ItemStack stack, GearExistenceData data) {
        data.engravings().ifPresent(engravings -> engravings.forEach((enchant, level) -> stack.enchant(enchant, level)));

        double maxEp = Math.max(0, data.maxEP());
        double minEp = Math.max(0, data.minEP());
        // Starting EP is the smaller of the two clamped bounds, so maxEP 100 with minEP 150 gives
        // 100, and a negative minEP gives 0.
        double epForStack = Math.min(minEp, maxEp);
        stack.set(TensuraDataComponents.MAX_EP.get(), maxEp);
        stack.set(TensuraDataComponents.EP.get(), epForStack);
        stack.set(TensuraDataComponents.EP_DURABILITY.get(), epForStack);
        stack.set(TensuraDataComponents.EP_GAIN.get(), Math.max(0.0d, data.epGain()));

        if (shouldRemoveEvolutionComponent(data.evolution().isPresent())) {
            stack.remove(TensuraDataComponents.EVOLUTION.get());
        } else {
            // orElseThrow cannot throw here, since this branch runs only when the record has an
            // evolution.
            stack.set(TensuraDataComponents.EVOLUTION.get(), data.evolution().orElseThrow());
        }

        if (shouldRemoveUniqueEvolutions(GearRuntimeConfig.enableStatScaling, data.uniqueEvolution().isPresent())) {
            stack.remove(TensuraDataComponents.UNIQUE_EVOLUTIONS.get());
        } else {
            stack.set(TensuraDataComponents.UNIQUE_EVOLUTIONS.get(), data.uniqueEvolution().orElseThrow());
        }
    }

    static boolean shouldRemoveEvolutionComponent(boolean dataHasEvolution) {
        return !dataHasEvolution;
    }

    static boolean shouldRemoveUniqueEvolutions(boolean statScalingEnabled, boolean dataHasUniqueEvolution) {
        return !statScalingEnabled || !dataHasUniqueEvolution;
    }
}
