/*
 * Connects two NeoForge events to the gear logic, on server players only.
 */
package dev.jalritor.gearevolution.handler;

import dev.jalritor.gearevolution.GearEvolutionNeoForge;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Runs the gear equip pipeline whenever a player's equipment changes,
 * and reconciles the player's gear on login.
 */
@EventBusSubscriber(modid = "gearevolution")
public final class GearInitHandler {

    private GearInitHandler() {
    }

    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        // Mobs and any entity that is not a ServerPlayer are ignored; the pattern match also binds
        // the typed player that the pipeline needs.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        GearEquipPipeline.onEquipmentChange(
                player,
                event.getSlot(),
                event.getFrom(),
                event.getTo());
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // A login has no single changed slot, so the whole player goes to the reconciler instead
        // of the per-slot pipeline.
        GearEvolutionNeoForge.reconcilePlayer(player);
    }
}
