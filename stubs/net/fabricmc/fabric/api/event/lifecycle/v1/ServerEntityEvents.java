// Stand-in for Fabric API: server-side entity events.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class ServerEntityEvents {
    public static final Event<EquipmentChange> EQUIPMENT_CHANGE = new Event<>(listeners -> (entity, slot, previous, next) -> {
        for (EquipmentChange listener : listeners) {
            listener.onChange(entity, slot, previous, next);
        }
    });

    private ServerEntityEvents() {
    }

    @FunctionalInterface
    public interface EquipmentChange {
        void onChange(LivingEntity livingEntity, EquipmentSlot equipmentSlot, ItemStack previousStack, ItemStack currentStack);
    }
}
