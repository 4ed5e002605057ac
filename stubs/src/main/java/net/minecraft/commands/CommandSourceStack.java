// Stand-in for Minecraft's CommandSourceStack: who runs a command (console or player), with what permission, and where its feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    @Nullable
    private final ServerPlayer player;
    private final int permissionLevel;
    private final Consumer<Component> output;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, @Nullable ServerPlayer player, int permissionLevel,
                              Consumer<Component> output) {
        this.server = server;
        this.level = level;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    /** A copy whose feedback goes to the given consumer. */
    public CommandSourceStack withOutput(Consumer<Component> output) {
        return new CommandSourceStack(server, level, player, permissionLevel, output);
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /**
     * allowLogging is ignored and every message goes to the output; in Minecraft, logged success
     * messages also reach operators and the log.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        output.accept(message.get());
    }

    public void sendFailure(Component message) {
        output.accept(message.copy().withStyle(ChatFormatting.RED));
    }
}
