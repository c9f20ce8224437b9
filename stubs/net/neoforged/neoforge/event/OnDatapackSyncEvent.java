// Stand-in for NeoForge: fired when datapack contents are sent to players.
package net.neoforged.neoforge.event;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

public final class OnDatapackSyncEvent extends Event {
    private final List<ServerPlayer> relevantPlayers;

    public OnDatapackSyncEvent(List<ServerPlayer> relevantPlayers) {
        this.relevantPlayers = List.copyOf(relevantPlayers);
    }

    public Stream<ServerPlayer> getRelevantPlayers() {
        return relevantPlayers.stream();
    }
}
