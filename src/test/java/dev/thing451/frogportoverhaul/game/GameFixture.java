package dev.thing451.frogportoverhaul.game;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.foundation.gui.widget.IconButton;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** The one fixture the tests share: an integrated game (server and client in this JVM) with the mod loaded. */
public final class GameFixture {
    public static final Path RUN_DIR = Path.of("").toAbsolutePath().resolve("game");
    public static final Path SERVER_CONFIG = RUN_DIR.resolve("world/serverconfig/frogport_overhaul-server.toml");
    public static final Path CLIENT_CONFIG = RUN_DIR.resolve("config/frogport_overhaul-client.toml");

    private GameFixture() {
    }

    /** Starts a fresh game (new world) with the default server config and the given `table.key=value` changes. */
    public static Minecraft start(String... serverSettings) {
        try {
            Files.deleteIfExists(SERVER_CONFIG);
            if (serverSettings.length > 0) {
                Minecraft.startIntegrated(RUN_DIR);
                editConfig(SERVER_CONFIG, serverSettings);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return Minecraft.startIntegrated(RUN_DIR);
    }

    /** Changes `table.key=value` lines in a config file, as a player editing it does (read when a game starts). */
    public static void editConfig(Path file, String... settings) {
        try {
            List<String> lines = new ArrayList<>(Files.readAllLines(file));
            for (String setting : settings) {
                set(lines, setting);
            }
            Files.write(file, lines);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static void set(List<String> lines, String setting) {
        String table = "[" + setting.substring(0, setting.lastIndexOf('.', setting.indexOf('='))) + "]";
        String key = setting.substring(setting.lastIndexOf('.', setting.indexOf('=')) + 1, setting.indexOf('='));
        boolean inTable = false;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.startsWith("[")) {
                inTable = line.equals(table);
            } else if (inTable && line.startsWith(key + " =")) {
                lines.set(i, key + " = " + setting.substring(setting.indexOf('=') + 1));
                return;
            }
        }
        throw new IllegalArgumentException("No " + setting + " in the config file");
    }

    public static Minecraft game() {
        return Minecraft.getInstance();
    }

    public static MinecraftServer server() {
        return game().getSingleplayerServer();
    }

    public static ServerLevel level() {
        return server().overworld();
    }

    public static ServerPlayer player() {
        return game().getServerPlayer();
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            game().runTick();
        }
    }

    /** Turns the player's eyes toward the point; the client sees what they look at after the tick this takes. */
    public static void lookAt(Vec3 point) {
        Vec3 d = point.subtract(player().getEyePosition());
        player().setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        player().setXRot((float) -Math.toDegrees(Math.asin(d.y / d.length())));
        tick(1);
    }

    /** Runs a command from the console and returns what it answered. */
    public static List<String> console(String command) {
        List<String> output = new ArrayList<>();
        server().getCommands().performPrefixedCommand(
            server().createCommandSourceStack().withOutput(message -> output.add(message.getString())), command);
        return output;
    }

    /** The messages shown to the player, as text. */
    public static List<String> shownMessages() {
        return player().shownMessages.stream().map(Component::getString).toList();
    }

    /** The server player, holding a stack of the item (Items.AIR: empty-handed), right-clicks a face of the block at pos. */
    public static void use(ItemLike item, BlockPos pos, Direction face) {
        player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        Vec3 hit = Vec3.atCenterOf(pos).add(face.getStepX() * .5, face.getStepY() * .5, face.getStepZ() * .5);
        player().useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false));
    }

    /** The open screen's icon button whose tooltip starts with this line. */
    public static IconButton button(String tooltip) {
        return game().screen.children().stream()
            .filter(child -> child instanceof IconButton icon && !icon.getToolTip().isEmpty()
                && icon.getToolTip().get(0).getString().equals(tooltip))
            .map(IconButton.class::cast).findFirst().orElseThrow(() -> new AssertionError("No button " + tooltip));
    }

    /** Clicks the middle of the open screen's icon button with this tooltip. */
    public static void click(String tooltip) {
        IconButton button = button(tooltip);
        game().click(button.getX() + button.getWidth() / 2, button.getY() + button.getHeight() / 2);
    }
}
