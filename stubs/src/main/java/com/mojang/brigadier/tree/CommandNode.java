// Stand-in for Brigadier's CommandNode: a node of the command tree with children, a requirement and maybe a command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import org.jetbrains.annotations.Nullable;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    @Nullable
    private Command<S> command;

    protected CommandNode(@Nullable Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public abstract String getName();

    @Nullable
    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    @Nullable
    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    /** Adds a child; a child of the same name is merged into (its command replaced, its children added). */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.getName());
        if (existing == null) {
            children.put(node.getName(), node);
            return;
        }
        if (node.getCommand() != null) {
            existing.command = node.getCommand();
        }
        node.getChildren().forEach(existing::addChild);
    }
}
