/*
 * Hooks tooltip building on the client in two passes. A listener at default priority adds the
 * evolution lines. A second listener, registered at lowest priority during client setup, re-runs
 * only the countdown reconciliation after other handlers have had their turn.
 */
package dev.jalritor.gearevolution.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "gearevolution", value = Dist.CLIENT)
public final class GearEvolutionNeoForgeClientEvents {
    private GearEvolutionNeoForgeClientEvents() {}

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        EvolutionTooltipLines.append(event.getItemStack(), event.getToolTip());
    }

    @EventBusSubscriber(modid = "gearevolution", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        private Setup() {}

        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            // Added at LOWEST priority so it sees countdown lines that any other listener inserted
            // after append ran.
            event.enqueueWork(() -> NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST,
                    GearEvolutionNeoForgeClientEvents::onFinalItemTooltip));
        }
    }

    private static void onFinalItemTooltip(ItemTooltipEvent event) {
        EvolutionTooltipLines.reconcileCompatibilityCountdown(event.getItemStack(), event.getToolTip());
    }
}
