/*
 * Checks Move Link, which lets a player choose a new chain point for a Frogport's link. It covers
 * the client session started from the Frogport screen, its coloured preview and instruction panel,
 * and the server's checks on the RetargetFrogportPayload the session sends. build lays out a floor
 * Frogport, two conveyors chained from NEAR to FAR and a lone one at LOW, then stands the player
 * near the Frogport with an empty hand. clickMoveLink opens the screen and presses the Move Link
 * button, which closes the screen and starts ClientFrogportRetargetSession. Each test calls
 * GameFixture.start first, and again before each configuration change, so it begins from a fresh
 * game.
 */
package dev.thing451.frogportoverhaul.retarget;

import static dev.thing451.frogportoverhaul.game.GameFixture.frogport;
import static dev.thing451.frogportoverhaul.game.GameFixture.lookAt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlockEntity;
import com.simibubi.create.content.logistics.packagePort.PackagePortTarget.ChainConveyorFrogportTarget;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

class MoveLinkTest {
    private static final BlockPos FROGPORT = new BlockPos(0, 64, 0);
    /**
     * NEAR and FAR are chained together, while LOW stays unchained and sits below the Frogport's
     * floor.
     */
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
        clickMoveLink();
        assertNull(mc.screen);
        assertTrue(ClientFrogportRetargetSession.isActive());

        // a point below the floor mount shows red and attacking it only says why
        lookAt(new Vec3(-1.5, 62.5, 0.5));
        // The preview outline keyed FrogportOverhaulNewTarget is red for a point the mount cannot
        // reach.
        assertEquals(0xE34B4B, Outliner.getInstance().getOutlines().get("FrogportOverhaulNewTarget").params.color.getRGB());
        mc.attack();
        assertEquals("The Frogport's mount cannot reach that point", mc.player.shownMessages.get(0).getString());
        // The refused attack leaves the Frogport with no target at all.
        assertNull(frogport(FROGPORT).target);

        // Over a valid span point, the panel title appears and the preview turns cyan. Its centre
        // must lie within a squared distance of 1e-4, which is 0.01 blocks, of SPAN_POINT.
        lookAt(SPAN_POINT);
        assertTrue(mc.getLastFrame().texts().contains("Move Frogport Link"), mc.getLastFrame().texts().toString());
        Outline preview = Outliner.getInstance().getOutlines().get("FrogportOverhaulNewTarget");
        assertEquals(0x55E5E5, preview.params.color.getRGB());
        assertTrue(preview.box.getCenter().distanceToSqr(SPAN_POINT) < 1e-4, preview.box.toString());

        // Attacking the valid point installs a ChainConveyorFrogportTarget with a non-null
        // connection, whose exact location must match SPAN_POINT.
        mc.attack();
        FrogportBlockEntity frogport = frogport(FROGPORT);
        ChainConveyorFrogportTarget target = (ChainConveyorFrogportTarget) frogport.target;
        assertTrue(target.connection != null
            && target.getExactTargetLocation(frogport, GameFixture.level(), FROGPORT).distanceToSqr(SPAN_POINT) < 1e-4);
        assertEquals(List.of("Frogport link moved"), GameFixture.shownMessages());
        // The conveyor at the target's relative position must list the Frogport in travelPorts
        // under the opposite offset. For NEAR, relativePos is (3, 1, 0), so the key is (-3, -1,
        // 0).
        assertTrue(GameFixture.level().getBlockEntity(FROGPORT.offset(target.relativePos))
            instanceof ChainConveyorBlockEntity conveyor && conveyor.travelPorts.containsKey(target.relativePos.multiply(-1)));

        // One tick later the session has ended and the panel title is gone from the frame.
        GameFixture.tick(1);
        assertFalse(ClientFrogportRetargetSession.isActive());
        assertFalse(mc.getLastFrame().texts().contains("Move Frogport Link"));
    }

    @Test
    void theServerRefusesPointsItCannotInstall() {
        GameFixture.start();
        build();
        ServerPlayer player = GameFixture.player();
        // span is FAR's offset from NEAR, (0, 0, 18), which names the NEAR-FAR connection;
        // shifting it by one names a span that does not exist.
        BlockPos span = FAR.subtract(NEAR);
        // sent as a client whose view of the chain is stale would send them (the session checks most points first)
        send(NEAR, 2, span.offset(0, 0, 1));
        send(NEAR.above(), 2, null);
        // A chain position past the span's length and, on the next line, a loop position the
        // server refuses are both reported as invalid points.
        send(NEAR, 40, span);
        send(NEAR, 400, null);
        send(LOW, 90, null);
        send(FAR, 0, null);
        // Moving the player to z 20.5 puts them out of the Frogport's reach; the next line brings
        // them back before the chunk test.
        player.setPos(0.5, 64, 20.5);
        send(NEAR, 2, span);
        player.setPos(0.5, 64, 3.5);
        GameFixture.level().unloadChunk(new ChunkPos(FAR));
        send(NEAR, 2, span);
        // The server sends one message per refused payload, in the order the payloads were sent.
        assertEquals(List.of(
            "That chain span no longer exists",
            "No Chain Conveyor there",
            "Not a valid connection point",
            "Not a valid connection point",
            "The Frogport's mount cannot reach that point",
            "That point is out of the Frogport's range",
            "You are too far from the Frogport",
            "That part of the chain is not loaded"), GameFixture.shownMessages());
        assertNull(frogport(FROGPORT).target);

        // With Move Link turned off in the server settings, even the payload that is otherwise
        // valid is refused.
        GameFixture.start("connectionControls.moveLinkEnabled=false");
        build();
        send(NEAR, 2, span);
        assertEquals(List.of("Move Link is disabled on this server"), GameFixture.shownMessages());
        assertNull(frogport(FROGPORT).target);
    }

    @Test
    void escapeUseAndLoggingOutEndTheSession() {
        Minecraft mc = GameFixture.start();
        build();
        clickMoveLink();
        // Escape ends the session at once.
        mc.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertFalse(ClientFrogportRetargetSession.isActive());

        // with an empty hand, using the Frogport would open its screen; the session swallows the use
        lookAt(Vec3.atCenterOf(FROGPORT));
        clickMoveLink();
        GameFixture.tick(1);
        mc.useItem();
        // The use ends the session without opening the Frogport screen.
        assertFalse(ClientFrogportRetargetSession.isActive());
        assertNull(mc.screen);
        // Ending the session by Escape and ending it by use each show the same message once.
        assertEquals(List.of("Move Link cancelled", "Move Link cancelled"),
            mc.player.shownMessages.stream().map(Component::getString).toList());

        clickMoveLink();
        // Starting a new game while a session is active stands in for logging out, and must end
        // the session.
        GameFixture.start();
        assertFalse(ClientFrogportRetargetSession.isActive());
    }

    @Test
    void theInstructionPanelFollowsTheWindowAndTheClientConfig() {
        Minecraft mc = GameFixture.start();
        // AUTO placement: at the top of a short window, above the hotbar on a tall one
        build();
        clickMoveLink();
        GameFixture.tick(1);
        // In the default window the first panel line sits at y 18, near the top, and the panel
        // wraps into more than four lines, each at most 360 wide.
        assertEquals(18, panelText(mc).get(0).y());
        assertTrue(panelText(mc).size() > 4 && panelText(mc).stream().allMatch(text -> text.width() <= 360));
        // A 480 by 400 window is tall enough for AUTO placement to move the panel down above the
        // hotbar, so its first line falls below y 200.
        mc.resizeWindow(480, 400);
        GameFixture.tick(1);
        assertTrue(panelText(mc).get(0).y() > 200);

        // The client config caps the line width at 160, so the panel wraps into narrower lines.
        mc = GameFixture.start(List.of("moveLinkOverlay.maxTextWidth=160"));
        build();
        clickMoveLink();
        GameFixture.tick(1);
        assertTrue(panelText(mc).stream().allMatch(text -> text.width() <= 160), panelText(mc).toString());

        // With the overlay turned off, the session still runs but nothing is drawn as text.
        mc = GameFixture.start(List.of("moveLinkOverlay.enabled=false"));
        build();
        clickMoveLink();
        GameFixture.tick(1);
        assertTrue(ClientFrogportRetargetSession.isActive());
        assertEquals(List.of(), panelText(mc));
    }

    private static List<GuiGraphics.Drawn> panelText(Minecraft mc) {
        // Every text draw of the last frame is kept, not only the panel's, so the empty list at
        // the end shows that no text was drawn at all.
        return mc.getLastFrame().drawn().stream().filter(drawn -> drawn.text() != null).toList();
    }

    /** A floor Frogport, two conveyors chained together and one below, as a player builds them; the player stands by. */
    private static void build() {
        GameFixture.use(AllBlocks.PACKAGE_FROGPORT.get(), FROGPORT, Direction.UP);
        GameFixture.use(AllBlocks.CHAIN_CONVEYOR.get(), NEAR, Direction.UP);
        GameFixture.use(AllBlocks.CHAIN_CONVEYOR.get(), FAR, Direction.UP);
        GameFixture.use(AllBlocks.CHAIN_CONVEYOR.get(), LOW, Direction.UP);
        GameFixture.chain(NEAR, FAR);
        ServerPlayer player = GameFixture.player();
        // An empty hand matters: using the Frogport with it would open the screen, which the
        // cancel test relies on.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // This spot keeps the Frogport within the player's reach; the refusal test moves the
        // player away from it and back.
        player.setPos(0.5, 64, 3.5);
        GameFixture.tick(1);
    }

    private static void clickMoveLink() {
        GameFixture.openScreen(FROGPORT);
        GameFixture.click("Move Link: choose a new chain point");
    }

    private static void send(BlockPos conveyor, float chainPosition, BlockPos connection) {
        // The payload goes straight to the server, as a client would send it, without passing
        // through the session's own checks.
        PacketDistributor.sendToServer(RetargetFrogportPayload.create(FROGPORT, conveyor, chainPosition, connection));
    }
}
