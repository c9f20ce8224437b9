// Stand-in for Minecraft 1.21.1: who runs a command (server, optional entity, permission level) and where feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;
    private final Consumer<Component> success;
    private final Consumer<Component> failure;

    // entity may be null (console); success and failure receive the feedback the game would show.
    public CommandSourceStack(
            final MinecraftServer server,
            final Entity entity,
            final int permissionLevel,
            final Consumer<Component> success,
            final Consumer<Component> failure
    ) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.success = success;
        this.failure = failure;
    }

    public boolean hasPermission(final int level) {
        return permissionLevel >= level;
    }

    public Entity getEntity() {
        return entity;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public MinecraftServer getServer() {
        return server;
    }

    // allowLogging (sharing with other operators) has no audience in this host beyond the sink.
    public void sendSuccess(final Supplier<Component> message, final boolean allowLogging) {
        success.accept(message.get());
    }

    public void sendFailure(final Component message) {
        failure.accept(message);
    }
}
