// Stand-in for Minecraft's Commands: the server's Brigadier dispatcher and running a typed command.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);
    /**
     * Starts empty, unlike Minecraft's Commands, whose constructor registers the vanilla commands,
     * so only commands callers register here can run.
     */
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a command (a leading '/' is optional); failures go to the source's sendFailure and answer 0. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", input, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
            return 0;
        }
    }
}
