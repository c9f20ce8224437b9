// Stand-in for Tensura TNO: its Curios kill hook, which gives each equipped curio its share of a slain mob's EP.
package com.tensura_tno.compat;

import io.github.manasmods.tensura.data.TensuraEntityTags;
import io.github.manasmods.tensura.handler.DeathHandler;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosEPCompat {
    private CuriosEPCompat() {
    }

    /** TNO's death listener: as Tensura's DeathHandler does for equipment slots, for every curio slot of the killer. */
    public static void onLivingDeath(LivingEntity victim, DamageSource source) {
        if (victim.level().isClientSide() || !(source.getEntity() instanceof LivingEntity killer) || killer == victim) {
            return;
        }
        if (victim.getType().is(TensuraEntityTags.EP_DROP_EXCLUDED)
                || TensuraStorages.getExistenceFrom(victim).isSkippingEPDrop()) {
            return;
        }
        // Tensura's own handler already let the killer absorb the EP.
        double ep = EnergyHelper.getEPGain(victim, killer, false);
        if (ep <= 0.0) {
            return;
        }
        CuriosApi.getCuriosInventory(killer).ifPresent(inventory -> inventory.getCurios().values().forEach(handler -> {
            IDynamicStackHandler stacks = handler.getStacks();
            for (int index = 0; index < stacks.getSlots(); index++) {
                grantEPToCurioStack(killer, stacks, index, DeathHandler.getGearEPGain(victim, stacks.getStackInSlot(index), ep));
            }
        }));
    }

    /** Adds the EP to the curio in the slot; at MAX_EP with a registered target the slot gets the target item. */
    public static void grantEPToCurioStack(LivingEntity entity, IItemHandlerModifiable slots, int index, double drop) {
        ItemStack evolved = DeathHandler.addGearEP(entity.level(), slots.getStackInSlot(index), drop);
        if (evolved != null) {
            slots.setStackInSlot(index, evolved);
        }
    }
}
