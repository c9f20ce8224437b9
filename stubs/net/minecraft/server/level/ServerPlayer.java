// Stand-in for Minecraft 1.21.1: a player connected to a server.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void disconnect() {
        // Only sets the flag; Minecraft's disconnect also ejects passengers and wakes a sleeping
        // player.
        disconnected = true;
    }

    public boolean hasDisconnected() {
        return disconnected;
    }
}
