// Stand-in for Minecraft 1.21.1: an argument naming one online player.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

// The parsed value is the player name; it is resolved against the online players when the command runs.
public class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {
    }

    public static EntityArgument player() {
        return new EntityArgument();
    }

    @Override
    public String parse(final StringReader reader) throws CommandSyntaxException {
        // Only a bare name is read, so selectors such as @p fail here with an error, while the
        // game's argument accepts them.
        final String name = reader.readUnquotedString();
        if (name.isEmpty()) {
            throw new CommandSyntaxException("Expected a player name at position " + reader.getCursor());
        }
        return name;
    }

    public static ServerPlayer getPlayer(final CommandContext<CommandSourceStack> context, final String name)
            throws CommandSyntaxException {
        final String playerName = context.getArgument(name, String.class);
        for (final ServerPlayer player : context.getSource().getServer().getPlayerList().getPlayers()) {
            if (player.getGameProfile().getName().equalsIgnoreCase(playerName)) {
                return player;
            }
        }
        throw new CommandSyntaxException("No player was found");
    }
}
