// Stand-in for Brigadier: holds the command tree, parses a command line against it and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Walks the tree a word at a time and commits to the first child that parses, never going back to
 * a sibling when a later word fails; Brigadier instead parses every candidate branch and keeps the
 * best one.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null);

    public CommandNode<S> register(final LiteralArgumentBuilder<S> command) {
        final CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    // Words are separated by single spaces; a leading '/' is not part of the input.
    public int execute(final String input, final S source) throws CommandSyntaxException {
        final StringReader reader = new StringReader(input);
        final Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') {
                    throw error("Expected whitespace to end one argument, but found trailing data", reader);
                }
                reader.skip();
            }
            final int start = reader.getCursor();
            CommandNode<S> matched = null;
            CommandSyntaxException argumentError = null;
            for (final CommandNode<S> child : node.getChildrenInParseOrder()) {
                if (!child.canUse(source)) {
                    continue;
                }
                reader.setCursor(start);
                if (child.isLiteral()) {
                    if (readWord(reader).equals(child.getName())) {
                        matched = child;
                        break;
                    }
                    continue;
                }
                try {
                    final Object value = child.getType().parse(reader);
                    if (!reader.canRead() || reader.peek() == ' ') {
                        arguments.put(child.getName(), value);
                        matched = child;
                        break;
                    }
                    argumentError = error("Expected whitespace to end one argument, but found trailing data", reader);
                } catch (final CommandSyntaxException e) {
                    argumentError = e;
                }
            }
            if (matched == null) {
                reader.setCursor(start);
                if (argumentError != null) {
                    throw argumentError;
                }
                throw error(node == root ? "Unknown command" : "Incorrect argument for command", reader);
            }
            node = matched;
        }
        if (node == root || node.getCommand() == null) {
            throw error("Unknown or incomplete command", reader);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private static String readWord(final StringReader reader) {
        final int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        return reader.getString().substring(start, reader.getCursor());
    }

    private static CommandSyntaxException error(final String message, final StringReader reader) {
        // The whole input up to the cursor is echoed; Brigadier shows at most the ten characters
        // before it.
        return new CommandSyntaxException(message + " at position " + reader.getCursor() + ": "
                + reader.getString().substring(0, reader.getCursor()) + "<--[HERE]");
    }
}
