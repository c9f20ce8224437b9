// Stand-in for NeoForge: mod bus event for common setup.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public final class FMLCommonSetupEvent extends Event {
    public FMLCommonSetupEvent() {
    }
}
