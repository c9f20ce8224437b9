// Stand-in for Tensura: fills a gear stack's EP components and evolution target from its existence row.
package io.github.manasmods.tensura.handler;

import io.github.manasmods.tensura.data.existence.gear.GearExistenceData;
import io.github.manasmods.tensura.registry.data.TensuraCustomData;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class GearHandler {
    private GearHandler() {
    }

    /** Tensura's equipment listener: gear a player starts holding or wearing gets its existence and evolution target. */
    public static void onEquipmentChange(LivingEntity entity, ItemStack to) {
        if (!entity.level().isClientSide()) {
            initiateGearExistence(entity.level(), to);
            initiateGearEvolution(entity.level(), to);
        }
    }

    /** Gives a stack without MAX_EP the EP components of its item's row. */
    public static void initiateGearExistence(Level level, ItemStack gear) {
        if (gear.isEmpty() || gear.has(TensuraDataComponents.MAX_EP.get())) {
            return;
        }
        GearExistenceData data = findRow(level, gear);
        if (data == null) {
            return;
        }
        double maxEp = Math.max(0, data.maxEP());
        double startEp = Math.min(Math.max(0, data.minEP()), maxEp);
        gear.set(TensuraDataComponents.MAX_EP.get(), maxEp);
        gear.set(TensuraDataComponents.EP.get(), startEp);
        gear.set(TensuraDataComponents.EP_DURABILITY.get(), startEp);
        gear.set(TensuraDataComponents.EP_GAIN.get(), Math.max(0.0, data.epGain()));
        data.engravings().ifPresent(engravings -> engravings.forEach(gear::enchant));
        data.uniqueEvolution().ifPresent(unique -> gear.set(TensuraDataComponents.UNIQUE_EVOLUTIONS.get(), unique));
    }

    /** Sets the evolution target of a stack from its item's row; a terminal row clears it. */
    public static void initiateGearEvolution(Level level, ItemStack gear) {
        if (gear.isEmpty()) {
            return;
        }
        GearExistenceData data = findRow(level, gear);
        if (data != null) {
            data.evolution().ifPresentOrElse(target -> gear.set(TensuraDataComponents.EVOLUTION.get(), target),
                    () -> gear.remove(TensuraDataComponents.EVOLUTION.get()));
        }
    }

    /** Switches the evolution target to the highest unique evolution the given EP has reached. */
    public static void applyUniqueGearEvolution(ItemStack gear, double ep) {
        List<GearExistenceData.UniqueEvolution> unique = gear.get(TensuraDataComponents.UNIQUE_EVOLUTIONS.get());
        if (unique == null) {
            return;
        }
        GearExistenceData.UniqueEvolution reached = null;
        for (GearExistenceData.UniqueEvolution candidate : unique) {
            if (ep >= candidate.ep() && (reached == null || candidate.ep() > reached.ep())) {
                reached = candidate;
            }
        }
        if (reached != null) {
            gear.set(TensuraDataComponents.EVOLUTION.get(), reached.target());
        }
    }

    // The last row naming the stack's item wins; no registry or no row gives null.
    private static GearExistenceData findRow(Level level, ItemStack gear) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(gear.getItem());
        return level.registryAccess().registry(TensuraCustomData.GEAR_EXISTENCE)
                .flatMap(registry -> registry.stream()
                        .filter(row -> row.gear().equals(id))
                        .reduce((first, last) -> last))
                .orElse(null);
    }
}
