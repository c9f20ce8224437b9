/*
 * Ties the deferred reconciliation queue to the server lifecycle: after each server tick it drains
 * queued gear reconciliations, and once the server stops it clears whatever is still queued for
 * that server.
 */
package dev.jalritor.gearevolution.handler;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "gearevolution")
public final class MilestoneKillHandler {

    private MilestoneKillHandler() {
    }

    @SubscribeEvent
    public static void onServerTickPost(ServerTickEvent.Post event) {
        DeferredGearReconciliations.drain(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        DeferredGearReconciliations.clear(event.getServer());
    }

}
