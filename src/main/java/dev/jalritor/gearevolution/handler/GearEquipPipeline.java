/*
 * Runs the fixed order of gear updates for two moments: a plain equipment change, and the end of
 * an evolution from one stack into another. The equip path updates tracking for the new stack,
 * applies that slot's traits to it, then recomputes set bonuses for the whole player. The
 * evolution path passes one result stack through repair, milestone reset, tracking, compat hooks,
 * specialization and trait rolls, and the corruption check, then returns it for the caller to
 * place. Set bonuses are recomputed last in both paths, after every per-stack change is done.
 */
package dev.jalritor.gearevolution.handler;

import dev.jalritor.gearevolution.challenge.CorruptionLogic;
import dev.jalritor.gearevolution.compat.IceAndFireEvolutionCompat;
import dev.jalritor.gearevolution.compat.SimplySwordsEvolutionCompat;
import dev.jalritor.gearevolution.compat.SophisticatedBackpackEvolutionCompat;
import dev.jalritor.gearevolution.compat.TravelersBackpackEvolutionCompat;
import dev.jalritor.gearevolution.milestone.GearMilestoneStorage;
import dev.jalritor.gearevolution.reconcile.GearSlotContext;
import dev.jalritor.gearevolution.sets.GearSetBonusApplicator;
import dev.jalritor.gearevolution.trait.GearToolSpecializationRoller;
import dev.jalritor.gearevolution.trait.GearTraitApplicator;
import dev.jalritor.gearevolution.trait.GearTraitRoller;

import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class GearEquipPipeline {

    private GearEquipPipeline() {
    }

    /**
     * The previous stack is accepted but not read; only the new stack is tracked and given traits.
     */
    public static void onEquipmentChange(ServerPlayer player, EquipmentSlot slot, ItemStack from, ItemStack to) {
        GearEquipLogic.onEquipped(player, slot, to);
        GearTraitApplicator.apply(slot, to);
        GearSetBonusApplicator.reapply(player);
    }

    public static ItemStack completeEvolution(
            ServerPlayer player,
            ItemStack from,
            ItemStack to,
            GearSlotContext context) {
        // This call may return a different stack, so every later step works on its result.
        ItemStack result = TravelersBackpackEvolutionCompat.preserveBackpackSkinAfterEvolution(from, to);
        GearEvolutionDurability.repairAfterEvolution(result);
        // Milestone data is cleared before tracking is set up again, so the evolved stack starts
        // its milestones fresh.
        GearMilestoneStorage.clear(result);
        GearEquipLogic.initTrackedGear(player, result, context);
        SophisticatedBackpackEvolutionCompat.afterTensuraEvolution(from, result);
        TravelersBackpackEvolutionCompat.afterTensuraEvolution(from, result);
        SimplySwordsEvolutionCompat.afterTensuraEvolution(from, result);
        IceAndFireEvolutionCompat.afterTensuraEvolution(from, result);
        // Both rolls receive the old and the new stack. The trait roll runs before the traits are
        // applied, so the slot gets the traits just rolled.
        GearToolSpecializationRoller.tryRoll(player, from, result);
        GearTraitRoller.tryRoll(player, from, result, context.equipmentSlot());
        GearTraitApplicator.apply(context.equipmentSlot(), result);
        // The chain id and the evolution component are read from the pre-evolution stack, so the
        // backlash check sees what the gear was, not what it became.
        CorruptionLogic.maybeBacklashAfterEvolution(player, from, result,
                TravelersBackpackEvolutionCompat.effectiveChainItemId(from),
                from.get(TensuraDataComponents.EVOLUTION.get()));
        GearSetBonusApplicator.reapply(player);
        return result;
    }
}
