package dev.thing451.frogportoverhaul.retarget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlockEntity;
import com.simibubi.create.content.logistics.packagePort.PackagePortTarget.ChainConveyorFrogportTarget;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;
import com.simibubi.create.foundation.gui.widget.IconButton;

import dev.thing451.frogportoverhaul.client.ClientFrogportRetargetSession;
import dev.thing451.frogportoverhaul.game.GameFixture;
import dev.thing451.frogportoverhaul.network.RetargetFrogportPayload;

import net.createmod.catnip.outliner.Outline;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

class MoveLinkTest {
    private static final BlockPos FROGPORT = new BlockPos(0, 64, 0);
    private static final BlockPos NEAR = new BlockPos(3, 65, 0);
    // in the next chunk, so the span's far end can be unloaded
    private static final BlockPos FAR = new BlockPos(3, 65, 18);
    private static final BlockPos LOW = new BlockPos(-3, 62, 0);
    /** A point on the NEAR-FAR span, 2 blocks from where it leaves NEAR's loop, within the Frogport's reach. */
    private static final Vec3 SPAN_POINT = new Vec3(3.5, 65.5, 3.5);

    @Test
    void moveLinkFromTheGuiInstallsThePointTheAttackingPlayerLooksAt() {
        Minecraft mc = GameFixture.start();
        build();
        clickMoveLink(mc);
        assertNull(mc.screen);
        assertTrue(ClientFrogportRetargetSession.isActive());

        // a point below the floor mount shows red and attacking it only says why
        lookAt(new Vec3(-1.5, 62.5, 0.5));
        assertEquals(0xE34B4B, Outliner.getInstance().getOutlines().get("FrogportOverhaulNewTarget").params.color.getRGB());
        mc.attack();
        assertEquals("The Frogport's mount cannot reach that point", mc.player.shownMessages.get(0).getString());
        assertNull(frogport().target);

        lookAt(SPAN_POINT);
        assertTrue(mc.getLastFrame().texts().contains("Move Frogport Link"), mc.getLastFrame().texts().toString());
        Outline preview = Outliner.getInstance().getOutlines().get("FrogportOverhaulNewTarget");
        assertEquals(0x55E5E5, preview.params.color.getRGB());
        assertTrue(preview.box.getCenter().distanceToSqr(SPAN_POINT) < 1e-4, preview.box.toString());

        mc.attack();
        FrogportBlockEntity frogport = frogport();
        ChainConveyorFrogportTarget target = (ChainConveyorFrogportTarget) frogport.target;
        assertTrue(target.connection != null
            && target.getExactTargetLocation(frogport, GameFixture.level(), FROGPORT).distanceToSqr(SPAN_POINT) < 1e-4);
        assertEquals(List.of("Frogport link moved"), GameFixture.shownMessages());
        assertTrue(GameFixture.level().getBlockEntity(FROGPORT.offset(target.relativePos))
            instanceof ChainConveyorBlockEntity conveyor && conveyor.travelPorts.containsKey(target.relativePos.multiply(-1)));

        GameFixture.tick(1);
        assertFalse(ClientFrogportRetargetSession.isActive());
        assertFalse(mc.getLastFrame().texts().contains("Move Frogport Link"));
    }

    @Test
    void theServerRefusesPointsItCannotInstall() {
        GameFixture.start();
        build();
        ServerPlayer player = GameFixture.player();
        BlockPos span = FAR.subtract(NEAR);
        // sent as a client whose view of the chain is stale would send them (the session checks most points first)
        send(NEAR, 2, span.offset(0, 0, 1));
        send(NEAR.above(), 2, null);
        send(NEAR, 40, span);
        send(NEAR, 400, null);
        send(LOW, 90, null);
        send(FAR, 0, null);
        player.setPos(0.5, 64, 20.5);
        send(NEAR, 2, span);
        player.setPos(0.5, 64, 3.5);
        GameFixture.level().unloadChunk(new ChunkPos(FAR));
        send(NEAR, 2, span);
        assertEquals(List.of(
            "That chain span no longer exists",
            "No Chain Conveyor there",
            "Not a valid connection point",
            "Not a valid connection point",
            "The Frogport's mount cannot reach that point",
            "That point is out of the Frogport's range",
            "You are too far from the Frogport",
            "That part of the chain is not loaded"), GameFixture.shownMessages());
        assertNull(frogport().target);

        GameFixture.start("connectionControls.moveLinkEnabled=false");
        build();
        send(NEAR, 2, span);
        assertEquals(List.of("Move Link is disabled on this server"), GameFixture.shownMessages());
        assertNull(frogport().target);
    }

    @Test
    void escapeUseAndLoggingOutEndTheSession() {
        Minecraft mc = GameFixture.start();
        build();
        clickMoveLink(mc);
        mc.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertFalse(ClientFrogportRetargetSession.isActive());

        // with an empty hand, using the Frogport would open its screen; the session swallows the use
        lookAt(Vec3.atCenterOf(FROGPORT));
        clickMoveLink(mc);
        GameFixture.tick(1);
        mc.useItem();
        assertFalse(ClientFrogportRetargetSession.isActive());
        assertNull(mc.screen);
        assertEquals(List.of("Move Link cancelled", "Move Link cancelled"),
            mc.player.shownMessages.stream().map(Component::getString).toList());

        clickMoveLink(mc);
        GameFixture.start();
        assertFalse(ClientFrogportRetargetSession.isActive());
    }

    @Test
    void theInstructionPanelFollowsTheWindowAndTheClientConfig() throws IOException {
        Path clientConfig = GameFixture.RUN_DIR.resolve("config/frogport_overhaul-client.toml");
        Minecraft mc = GameFixture.start();
        try {
            // AUTO placement: at the top of a short window, above the hotbar on a tall one
            build();
            clickMoveLink(mc);
            GameFixture.tick(1);
            assertEquals(18, panelText(mc).get(0).y());
            assertTrue(panelText(mc).size() > 4 && panelText(mc).stream().allMatch(text -> text.width() <= 360));
            mc.resizeWindow(480, 400);
            GameFixture.tick(1);
            assertTrue(panelText(mc).get(0).y() > 200);

            Files.writeString(clientConfig, Files.readString(clientConfig).replace("maxTextWidth = 360", "maxTextWidth = 160"));
            mc = GameFixture.start();
            build();
            clickMoveLink(mc);
            GameFixture.tick(1);
            assertTrue(panelText(mc).stream().allMatch(text -> text.width() <= 160), panelText(mc).toString());

            Files.writeString(clientConfig, Files.readString(clientConfig).replaceFirst("enabled = true", "enabled = false"));
            mc = GameFixture.start();
            build();
            clickMoveLink(mc);
            GameFixture.tick(1);
            assertTrue(ClientFrogportRetargetSession.isActive());
            assertEquals(List.of(), panelText(mc));
        } finally {
            mc.resizeWindow(480, 270);
            Files.delete(clientConfig);
        }
    }

    private static List<GuiGraphics.Drawn> panelText(Minecraft mc) {
        return mc.getLastFrame().drawn().stream().filter(drawn -> drawn.text() != null).toList();
    }

    /** A floor Frogport, two conveyors chained together and one below, as a player builds them; the player stands by. */
    private static void build() {
        place(AllBlocks.PACKAGE_FROGPORT.get().asItem(), FROGPORT);
        place(AllBlocks.CHAIN_CONVEYOR.get().asItem(), NEAR);
        place(AllBlocks.CHAIN_CONVEYOR.get().asItem(), FAR);
        place(AllBlocks.CHAIN_CONVEYOR.get().asItem(), LOW);
        ServerPlayer player = GameFixture.player();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CHAIN, 2));
        player.useItemOn(InteractionHand.MAIN_HAND, hit(NEAR));
        player.useItemOn(InteractionHand.MAIN_HAND, hit(FAR));
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.setPos(0.5, 64, 3.5);
        GameFixture.tick(1);
    }

    private static void place(Item item, BlockPos pos) {
        GameFixture.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        GameFixture.player().useItemOn(InteractionHand.MAIN_HAND, hit(pos));
    }

    private static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    private static void lookAt(Vec3 point) {
        ServerPlayer player = GameFixture.player();
        Vec3 d = point.subtract(player.getEyePosition());
        player.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        player.setXRot((float) -Math.toDegrees(Math.asin(d.y / d.length())));
        GameFixture.tick(1);
    }

    private static void clickMoveLink(Minecraft mc) {
        GameFixture.player().openMenu(frogport(), FROGPORT);
        IconButton button = mc.screen.children().stream()
            .filter(child -> child instanceof IconButton icon && !icon.getToolTip().isEmpty()
                && icon.getToolTip().get(0).getString().startsWith("Move Link"))
            .map(IconButton.class::cast).findFirst().orElseThrow();
        mc.click(button.getX() + button.getWidth() / 2, button.getY() + button.getHeight() / 2);
    }

    private static void send(BlockPos conveyor, float chainPosition, BlockPos connection) {
        PacketDistributor.sendToServer(RetargetFrogportPayload.create(FROGPORT, conveyor, chainPosition, connection));
    }

    private static FrogportBlockEntity frogport() {
        return (FrogportBlockEntity) GameFixture.level().getBlockEntity(FROGPORT);
    }
}
