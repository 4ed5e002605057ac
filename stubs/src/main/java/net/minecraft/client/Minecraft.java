// Stand-in for Minecraft's client: the integrated game (server and client in one JVM), its level, player, screen and frames.
package net.minecraft.client;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.equipment.goggles.GoggleOverlayRenderer;
import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorInteractionHandler;
import com.simibubi.create.content.logistics.packagePort.PackagePortMenu;
import com.simibubi.create.content.logistics.packagePort.PackagePortScreen;
import com.simibubi.create.content.logistics.packagePort.PackagePortTargetSelectionHandler;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportRenderer;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportVisual;

import dev.engine_room.flywheel.impl.VisualizationManagerImpl;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /**
     * The game reads the player's block reach, 4.5 by default in survival; this stub always picks
     * at 5 blocks.
     */
    private static final double PICK_RANGE = 5;

    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public HitResult hitResult;
    @Nullable
    public Screen screen;
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final Font font = new Font();

    private final Window window = new Window(480, 270);
    private final FrogportRenderer frogportRenderer = new FrogportRenderer();
    private final Set<Integer> keysDown = new HashSet<>();
    private MinecraftServer server;
    private ServerPlayer serverPlayer;
    private GuiGraphics lastFrame;
    private int mouseX = -1;
    private int mouseY = -1;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the integrated game: loads the mods for the client, the client config from runDir/config, a server
     * (world in runDir/world), a client level mirroring its overworld and a client player paired with a server player.
     */
    public static Minecraft startIntegrated(Path runDir) {
        Minecraft minecraft = INSTANCE;
        minecraft.stop();
        FMLLoader.loadMods(Dist.CLIENT);
        ConfigTracker.loadConfigs(ModConfig.Type.CLIENT, runDir.resolve("config"));
        VisualizationManagerImpl.registerVisualizer(FrogportBlockEntity.class, FrogportVisual::new);

        MinecraftServer server = new MinecraftServer(runDir);
        server.start();
        ServerLevel overworld = server.overworld();
        ClientLevel level = new ClientLevel(overworld);
        overworld.syncListener = level;

        ServerPlayer serverPlayer = new ServerPlayer(server, overworld, "Player");
        server.addPlayer(serverPlayer);
        LocalPlayer player = new LocalPlayer(minecraft, level, serverPlayer);
        serverPlayer.clientMenuOpener = minecraft::openMenuScreen;
        serverPlayer.portPlacementRequest = PackagePortTargetSelectionHandler::flushSettings;
        PacketDistributor.connect(serverPlayer, player);

        minecraft.server = server;
        minecraft.serverPlayer = serverPlayer;
        minecraft.level = level;
        minecraft.player = player;
        return minecraft;
    }

    /** Leaves the game: closes the screen, posts LoggingOut, stops the server and resets the client's per-game input and views. */
    public void stop() {
        setScreen(null);
        window.setGuiScaledSize(480, 270);
        keysDown.clear();
        mouseX = mouseY = -1;
        PackagePortTargetSelectionHandler.activePackageTarget = null;
        PackagePortTargetSelectionHandler.exactPositionOfTarget = null;
        Outliner.getInstance().getOutlines().clear();
        if (player != null) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        }
        if (server != null) {
            server.stopServer();
        }
        server = null;
        serverPlayer = null;
        level = null;
        player = null;
        hitResult = null;
    }

    /**
     * Save and Quit, then open the same world again: the server stops and saves its overworld's chunks; a new server
     * in the same run directory loads them into its overworld, and the player joins where it stood.
     */
    public Minecraft reopenWorld() {
        MinecraftServer old = server;
        Vec3 position = serverPlayer.position();
        float xRot = serverPlayer.getXRot();
        float yRot = serverPlayer.getYRot();
        stop();
        CompoundTag saved = old.overworld().saveChunks();
        startIntegrated(old.getWorldPath().getParent());
        server.overworld().loadChunks(saved);
        serverPlayer.setPos(position);
        serverPlayer.setXRot(xRot);
        serverPlayer.setYRot(yRot);
        return this;
    }

    public MinecraftServer getSingleplayerServer() {
        return server;
    }

    /** The server side of the client player. */
    public ServerPlayer getServerPlayer() {
        return serverPlayer;
    }

    public Window getWindow() {
        return window;
    }

    /** Resizes the window (GUI-scaled pixels); an open screen is laid out again. */
    public void resizeWindow(int guiScaledWidth, int guiScaledHeight) {
        window.setGuiScaledSize(guiScaledWidth, guiScaledHeight);
        if (screen != null) {
            screen.init(this, guiScaledWidth, guiScaledHeight);
        }
    }

    public void setScreen(@Nullable Screen newScreen) {
        Screen old = screen;
        if (old != null && newScreen != old) {
            old.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Runs a task on the server with the client's server player (stands in for the host's own serverbound packets). */
    public void runOnServer(Consumer<ServerPlayer> task) {
        if (serverPlayer != null) {
            task.accept(serverPlayer);
        }
    }

    /** One game tick: the server ticks, then the client ticks and draws a frame. */
    public void runTick() {
        // Server and client tick in lockstep here; in the game the integrated server ticks on its
        // own thread.
        server.tickServer();
        tickClient();
        renderFrame();
    }

    private void tickClient() {
        Outliner.getInstance().tickOutlines();
        player.syncWithServer();
        level.tickClient();
        hitResult = player.pick(PICK_RANGE, 1, false);
        if (screen != null) {
            screen.tick();
        }
        ChainConveyorInteractionHandler.clientTick();
        PackagePortTargetSelectionHandler.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private void renderFrame() {
        // Always 1 here, so interpolated values read as their latest tick; the game passes the
        // fraction of a tick elapsed.
        float partialTick = 1;
        VisualizationManagerImpl visualization = VisualizationManagerImpl.get(level);
        if (visualization != null) {
            visualization.beginFrame(partialTick);
        } else {
            for (BlockEntity blockEntity : level.blockEntitiesLoaded()) {
                // Only Frogports are drawn here; the game renders every block entity that has a
                // renderer.
                if (blockEntity instanceof FrogportBlockEntity frogport) {
                    PoseStack poseStack = new PoseStack();
                    BlockPos pos = frogport.getBlockPos();
                    poseStack.translate(pos.getX(), pos.getY(), pos.getZ());
                    frogportRenderer.render(frogport, partialTick, poseStack, null, 0xF000F0, 0);
                }
            }
        }
        GuiGraphics graphics = new GuiGraphics(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        GoggleOverlayRenderer.renderOverlay(this, graphics);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        if (screen != null) {
            screen.render(graphics, mouseX, mouseY, partialTick);
        }
        lastFrame = graphics;
    }

    /** What the last frame drew (the in-game GUI, then the open screen). */
    public GuiGraphics getLastFrame() {
        return lastFrame;
    }

    /** Moves the mouse (GUI-scaled pixels); the next frame shows hover states and tooltips there. */
    public void moveMouse(int x, int y) {
        mouseX = x;
        mouseY = y;
    }

    /** Left-clicks at a GUI position on the open screen. */
    public boolean click(int x, int y) {
        moveMouse(x, y);
        return screen != null && screen.mouseClicked(x, y, 0);
    }

    public boolean isKeyDown(int key) {
        return keysDown.contains(key);
    }

    /** Presses a key: posts InputEvent.Key, then the open screen gets it. */
    public void pressKey(int key) {
        keysDown.add(key);
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, GLFW.GLFW_PRESS));
        if (screen != null) {
            screen.keyPressed(key, 0, 0);
        }
    }

    /** Types text: the open screen gets each character. */
    public void typeText(String text) {
        for (char character : text.toCharArray()) {
            if (screen != null) {
                screen.charTyped(character, 0);
            }
        }
    }

    public void releaseKey(int key) {
        keysDown.remove(key);
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, GLFW.GLFW_RELEASE));
    }

    /** The attack key: unless a listener cancels it, the server player breaks the block looked at. */
    public void attack() {
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(0);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            return;
        }
        if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            // The block breaks at once here; in survival the game mines it over several ticks.
            serverPlayer.destroyBlock(hit.getBlockPos());
        }
    }

    /**
     * The use key: unless a listener cancels it or Create takes it (a chain point picked for a Frogport), the server
     * player uses the held item on the block looked at.
     */
    public void useItem() {
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(1);
        if (NeoForge.EVENT_BUS.post(event).isCanceled() || ChainConveyorInteractionHandler.onUse()) {
            return;
        }
        if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            serverPlayer.useItemOn(InteractionHand.MAIN_HAND, hit);
        }
    }

    /** The server player opened a menu: the client makes its own menu from the block entity there and opens its screen. */
    private void openMenuScreen(MenuProvider provider, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof MenuProvider clientProvider)) {
            return;
        }
        AbstractContainerMenu menu = clientProvider.createMenu(serverPlayer.containerMenu.containerId, player.getInventory(), player);
        player.containerMenu = menu;
        // Only a package port menu gets a screen here; the game opens whatever screen is
        // registered for the menu type.
        if (menu instanceof PackagePortMenu portMenu) {
            setScreen(new PackagePortScreen(portMenu, player.getInventory(), provider.getDisplayName()));
        }
    }
}
