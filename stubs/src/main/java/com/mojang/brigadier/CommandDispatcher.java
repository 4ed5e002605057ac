// Stand-in for Brigadier's CommandDispatcher: the command tree, and running a space-separated literal path for a source.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Runs the command of the node the input's words lead to. */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        int consumed = 0;
        // Words are matched only against literal child names; Brigadier's dispatcher also parses
        // argument nodes, redirects and forks.
        for (String word : input.trim().split(" +")) {
            CommandNode<S> child = node.getChild(word);
            if (child == null || !child.canUse(source)) {
                throw new CommandSyntaxException("Unknown or incomplete command, see below for error\n"
                    + input.substring(0, Math.min(input.length(), consumed + word.length())) + "<--[HERE]");
            }
            consumed = input.indexOf(word, consumed) + word.length() + 1;
            node = child;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error\n" + input.trim() + "<--[HERE]");
        }
        return node.getCommand().run(new CommandContext<>(source));
    }
}
