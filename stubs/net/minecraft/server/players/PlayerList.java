// Stand-in for Minecraft 1.21.1: the players online on a server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList() {
    }

    /** Host side: a player joins. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
    }

    /** Host side: a player leaves; it is marked disconnected. */
    public void remove(ServerPlayer player) {
        player.disconnect();
        players.remove(player);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }
}
