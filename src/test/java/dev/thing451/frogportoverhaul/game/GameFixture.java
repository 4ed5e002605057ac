package dev.thing451.frogportoverhaul.game;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.lwjgl.glfw.GLFW;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;
import com.simibubi.create.foundation.gui.widget.IconButton;

import dev.thing451.frogportoverhaul.frogport.FrogportOverhaulData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** The one fixture the tests share: an integrated game (server and client in this JVM) with the mod loaded. */
public final class GameFixture {
    /**
     * Every game the tests start runs in "game" under the working directory, so its configs and
     * world live there.
     */
    public static final Path RUN_DIR = Path.of("").toAbsolutePath().resolve("game");
    public static final Path SERVER_CONFIG = RUN_DIR.resolve("world/serverconfig/frogport_overhaul-server.toml");
    public static final Path CLIENT_CONFIG = RUN_DIR.resolve("config/frogport_overhaul-client.toml");

    private GameFixture() {
    }

    /** Starts a fresh game (new world) with the default configs and the given `table.key=value` server config changes. */
    public static Minecraft start(String... serverSettings) {
        return start(List.of(), serverSettings);
    }

    /** Starts a fresh game whose client config has the given changes, its server config the server settings. */
    public static Minecraft start(List<String> clientSettings, String... serverSettings) {
        try {
            // With both files deleted, the started game writes fresh defaults, so settings from an
            // earlier test never carry over.
            Files.deleteIfExists(SERVER_CONFIG);
            Files.deleteIfExists(CLIENT_CONFIG);
            // The config files only exist after a game has started and written them. So with
            // settings, the game starts once to create them, the files are edited, and the game
            // starts again to read the edits.
            if (serverSettings.length > 0 || !clientSettings.isEmpty()) {
                Minecraft.startIntegrated(RUN_DIR);
                editConfig(SERVER_CONFIG, serverSettings);
                editConfig(CLIENT_CONFIG, clientSettings.toArray(String[]::new));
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
        // The last dot before '=' splits table from key. For example,
        // "guardian.intervals.healthyCheckIntervalSeconds=5" gives table [guardian.intervals], key
        // healthyCheckIntervalSeconds and value 5. A setting needs a dot before '=', or substring
        // throws.
        String table = "[" + setting.substring(0, setting.lastIndexOf('.', setting.indexOf('='))) + "]";
        String key = setting.substring(setting.lastIndexOf('.', setting.indexOf('=')) + 1, setting.indexOf('='));
        boolean inTable = false;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.startsWith("[")) {
                // Every table header resets the match, so only keys inside the named table are
                // changed.
                inTable = line.equals(table);
            } else if (inTable && line.startsWith(key + " =")) {
                // The value is written as given, so a TOML string needs its own quotes.
                lines.set(i, key + " = " + setting.substring(setting.indexOf('=') + 1));
                return;
            }
        }
        // An unknown key fails the test instead of being added, so a misspelt setting cannot pass
        // silently.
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

    /** Ticks until the condition holds, checking it first; returns the ticks it took, fails past max. */
    public static int ticksUntil(BooleanSupplier condition, int max) {
        int ticks = 0;
        for (; ticks < max && !condition.getAsBoolean(); ticks++) {
            tick(1);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("not within " + max + " ticks");
        }
        return ticks;
    }

    /** Turns the player's eyes toward the point; the client sees what they look at after the tick this takes. */
    public static void lookAt(Vec3 point) {
        Vec3 d = point.subtract(player().getEyePosition());
        // Minecraft yaw is 0 facing +z and grows toward -x, hence atan2(-dx, dz). Pitch is
        // negative when looking up.
        player().setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        player().setXRot((float) -Math.toDegrees(Math.asin(d.y / d.length())));
        // The tick lets the client's hit result catch up with the new rotation.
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
    public static ItemStack use(ItemLike item, BlockPos pos, Direction face) {
        return use(new ItemStack(item), pos, face);
    }

    /** The server player, holding this stack, right-clicks a face of the block at pos; returns the stack. */
    public static ItemStack use(ItemStack held, BlockPos pos, Direction face) {
        player().setItemInHand(InteractionHand.MAIN_HAND, held);
        // The hit is the centre of the clicked face. For example, UP on (0, 64, 0) gives (0.5, 65,
        // 0.5).
        Vec3 hit = Vec3.atCenterOf(pos).add(face.getStepX() * .5, face.getStepY() * .5, face.getStepZ() * .5);
        player().useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false));
        // The same stack is returned, so callers can see what the use consumed from it.
        return held;
    }

    /** A chain used on one conveyor then the other joins them, or takes the chain down when they are joined. */
    public static void chain(BlockPos first, BlockPos second) {
        use(Items.CHAIN, first, Direction.UP);
        use(Items.CHAIN, second, Direction.UP);
    }

    /** With a Frogport in hand, the player uses the chain point they look at: it becomes the pending target. */
    public static void pickChainPoint(Vec3 point) {
        player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllBlocks.PACKAGE_FROGPORT.get()));
        lookAt(point);
        // Unlike use(), this goes through the client's useItem, so it acts on the point the client
        // sees after lookAt's tick.
        game().useItem();
    }

    /** The Frogport at pos on the server, or in the given level (the client's: game().level). */
    public static FrogportBlockEntity frogport(BlockPos pos) {
        return frogport(level(), pos);
    }

    public static FrogportBlockEntity frogport(Level level, BlockPos pos) {
        return (FrogportBlockEntity) level.getBlockEntity(pos);
    }

    /** The mod's data on the Frogport at pos on the server, or in the given level. */
    public static FrogportOverhaulData data(BlockPos pos) {
        return data(level(), pos);
    }

    public static FrogportOverhaulData data(Level level, BlockPos pos) {
        // The cast holds because the mod adds FrogportOverhaulData to FrogportBlockEntity, which
        // LoaderTest checks.
        return (FrogportOverhaulData) frogport(level, pos);
    }

    /** Opens the screen of the Frogport (or other menu block) at pos for the player. */
    public static void openScreen(BlockPos pos) {
        player().openMenu((MenuProvider) level().getBlockEntity(pos), pos);
        // The tick lets the screen open on the client before buttons are looked up.
        tick(1);
    }

    /** Types the address into the Frogport's screen at pos and confirms it, as a player names the Frogport. */
    public static void setAddress(BlockPos pos, String address) {
        openScreen(pos);
        // The first edit box on the screen is taken as the address field.
        EditBox box = game().screen.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).findFirst().orElseThrow();
        game().click(box.getX() + 1, box.getY() + 1);
        // The existing text is deleted key by key, as a player would delete it.
        while (!box.getValue().isEmpty()) {
            game().pressKey(GLFW.GLFW_KEY_BACKSPACE);
        }
        game().typeText(address);
        click("Confirm");
    }

    /** The open screen's icon button whose tooltip starts with this line. */
    public static IconButton button(String tooltip) {
        return buttons(tooltip).findFirst().orElseThrow(() -> new AssertionError("No button " + tooltip));
    }

    /** Clicks the middle of the open screen's icon button with this tooltip (a visible one first), then ticks once. */
    public static void click(String tooltip) {
        // Several buttons can share a tooltip, so a visible one is preferred. If none matches at
        // all, button() throws.
        IconButton button = buttons(tooltip).filter(icon -> icon.visible).findFirst().orElseGet(() -> button(tooltip));
        // Integer division clicks the centre pixel, rounded down.
        game().click(button.getX() + button.getWidth() / 2, button.getY() + button.getHeight() / 2);
        tick(1);
    }

    private static Stream<IconButton> buttons(String tooltip) {
        return game().screen.children().stream()
            .filter(child -> child instanceof IconButton icon && !icon.getToolTip().isEmpty()
                && icon.getToolTip().get(0).getString().equals(tooltip))
            .map(IconButton.class::cast);
    }

    /** Edits each entry of the named list ("block_entities", "blocks") of every chunk in a saveChunks() tag. */
    public static void eachSaved(CompoundTag world, String list, Consumer<CompoundTag> edit) {
        ListTag chunks = world.getList("chunks", Tag.TAG_COMPOUND);
        for (int i = 0; i < chunks.size(); i++) {
            // A chunk without that list yields an empty ListTag and is skipped.
            ListTag entries = chunks.getCompound(i).getList(list, Tag.TAG_COMPOUND);
            for (int j = 0; j < entries.size(); j++) {
                edit.accept(entries.getCompound(j));
            }
        }
    }
}
