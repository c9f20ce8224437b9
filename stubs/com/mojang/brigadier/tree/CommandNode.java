// Stand-in for Brigadier: one node of the command tree (root, literal word or typed argument).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    // type == null makes a literal node (or the root, whose name is empty).
    public CommandNode(final String name, final ArgumentType<?> type, final Predicate<S> requirement, final Command<S> command) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
    }

    public String getName() {
        return name;
    }

    public boolean isLiteral() {
        return type == null;
    }

    public ArgumentType<?> getType() {
        return type;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(final S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    // Literals first, so a word that names a literal is never taken as an argument value.
    public List<CommandNode<S>> getChildrenInParseOrder() {
        final List<CommandNode<S>> ordered = new ArrayList<>();
        for (final CommandNode<S> child : children.values()) {
            if (child.isLiteral()) {
                ordered.add(child);
            }
        }
        for (final CommandNode<S> child : children.values()) {
            if (!child.isLiteral()) {
                ordered.add(child);
            }
        }
        return ordered;
    }

    // A second registration under the same name merges into the existing node.
    public void addChild(final CommandNode<S> node) {
        final CommandNode<S> existing = children.get(node.getName());
        if (existing == null) {
            children.put(node.getName(), node);
            return;
        }
        if (node.getCommand() != null) {
            existing.command = node.getCommand();
        }
        for (final CommandNode<S> grandChild : node.getChildren()) {
            existing.addChild(grandChild);
        }
    }
}
