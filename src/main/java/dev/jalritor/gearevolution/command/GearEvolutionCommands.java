/*
 * Registers the mod's commands by passing NeoForge's command dispatcher to GearEvolutionBrigadier
 * each time RegisterCommandsEvent fires on the "gearevolution" event subscription.
 */
package dev.jalritor.gearevolution.command;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "gearevolution")
public final class GearEvolutionCommands {
    private GearEvolutionCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        GearEvolutionBrigadier.register(event.getDispatcher());
    }
}
