// Stand-in for Minecraft 1.21.1: the client: its level, player, game mode and (in singleplayer) its server.
package net.minecraft.client;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;

    @Nullable
    public Level level;
    @Nullable
    public Player player;
    public final MultiPlayerGameMode gameMode;
    @Nullable
    private final MinecraftServer singleplayerServer;

    /** The new client becomes the instance; singleplayerServer is null when connected to a remote server. */
    public Minecraft(@Nullable MinecraftServer singleplayerServer) {
        this.singleplayerServer = singleplayerServer;
        this.gameMode = new MultiPlayerGameMode(this);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }
}
