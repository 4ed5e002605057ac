/*
 * Tests the Auto Link and Re-Link actions that tie a Frogport to a chain conveyor, both through
 * the screen's shared button and by sending FrogportConnectionControlPayload directly.
 * startWithLoopAndSpan builds the common world: a Frogport, a conveyor loop four blocks north, and
 * a long west-east span passing just south of it, then opens the screen. Results are read from
 * Create's ChainConveyorFrogportTarget on the Frogport, from the mod's saved
 * FrogportIntendedConnection, and from the chat message that answers each action, which
 * lastMessage takes. FrogportAutoLinker.findNearestCandidate is also called directly to check
 * which candidates are skipped.
 */
package dev.thing451.frogportoverhaul.connection;

import static dev.thing451.frogportoverhaul.game.GameFixture.chain;
import static dev.thing451.frogportoverhaul.game.GameFixture.frogport;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlockEntity;
import com.simibubi.create.content.logistics.packagePort.PackagePortTarget.ChainConveyorFrogportTarget;
import com.simibubi.create.foundation.gui.widget.IconButton;

import dev.thing451.frogportoverhaul.frogport.FrogportIntendedConnection;
import dev.thing451.frogportoverhaul.game.GameFixture;
import dev.thing451.frogportoverhaul.network.FrogportConnectionControlPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class FrogportLinkTest {
    private static final BlockPos FROGPORT = new BlockPos(0, 65, 0);
    private static final BlockPos LOOP = new BlockPos(0, 65, -4);
    // a span passing 2.06 from the Frogport, its conveyors too far off for the Frogport's own scan (the index finds them)
    private static final BlockPos WEST = new BlockPos(-9, 65, 2);
    private static final BlockPos EAST = new BlockPos(17, 65, 2);
    /**
     * The point on the span nearest the Frogport; every span link must land within 1e-4 of it.
     */
    private static final Vec3 SPAN_POINT = new Vec3(0.5, 65.5, 2.5);
    private static final String AUTO_LINK = "Auto Link: connect to the nearest chain";
    private static final String RE_LINK = "Re-Link: retry the saved chain point";
    private static final String UNAVAILABLE = "The saved chain point is not available";

    @Test
    void autoLinkFromTheGuiTakesTheNearestPointOfALoopAndASpan() {
        startWithLoopAndSpan();
        assertEquals(AUTO_LINK, clickLinkButton());
        assertEquals("Linked to the nearest Chain Conveyor", lastMessage());

        ChainConveyorFrogportTarget target = target();
        // The target is stored as the offset to WEST plus the offset from WEST to EAST, and WEST
        // lists the Frogport among its travelPorts.
        assertEquals(WEST.subtract(FROGPORT), target.relativePos);
        assertEquals(EAST.subtract(WEST), target.connection);
        assertAtSpanPoint(target.getExactTargetLocation(frogport(FROGPORT), GameFixture.level(), FROGPORT));
        assertTrue(((ChainConveyorBlockEntity) GameFixture.level().getBlockEntity(WEST)).travelPorts
            .containsKey(FROGPORT.subtract(WEST)));
        assertAtSpanPoint(saved().exactTarget());
        // Once linked, neither Auto Link nor Re-Link is shown.
        assertNull(linkButton());
    }

    @Test
    void reLinkRestoresTheSavedPointOnceItsChainIsJoinedAgainAndGivesWayToAutoLinkAtTheLimit() {
        startWithLoopAndSpan();
        clickLinkButton();
        // After this chain call the link is gone and the screen offers Re-Link, which answers that
        // the saved point is unavailable while the old target is still kept.
        chain(WEST, EAST);
        openGui();
        assertEquals(RE_LINK, clickLinkButton());
        assertEquals(UNAVAILABLE, lastMessage());
        assertEquals(EAST.subtract(WEST), target().connection, "the loop nearby is never taken instead");

        // the chain is joined again, now to a conveyor further along the same line
        GameFixture.player().destroyBlock(EAST);
        // EAST moves two blocks further east along the same line, so the saved span point lies on
        // the new span and Re-Link can restore it.
        BlockPos further = EAST.offset(2, 0, 0);
        place(further, AllBlocks.CHAIN_CONVEYOR.get());
        chain(WEST, further);
        GameFixture.tick(1);
        openGui();
        assertEquals(RE_LINK, clickLinkButton());
        assertEquals("Saved link restored", lastMessage());
        assertEquals(further.subtract(WEST), target().connection);
        assertAtSpanPoint(target().getExactTargetLocation(frogport(FROGPORT), GameFixture.level(), FROGPORT));
        assertNull(linkButton());

        // With the link broken again, three Re-Link tries fail, and the third reports the limit.
        // The button then switches to Auto Link, which takes the loop because the span is gone, so
        // connection is null.
        chain(WEST, further);
        openGui();
        for (String answer : List.of(UNAVAILABLE, UNAVAILABLE, "Re-Link failed too many times: try Auto Link")) {
            assertEquals(RE_LINK, clickLinkButton());
            assertEquals(answer, lastMessage());
        }
        assertEquals(AUTO_LINK, clickLinkButton());
        assertEquals(LOOP.subtract(FROGPORT), target().relativePos);
        assertNull(target().connection);
    }

    @Test
    void aTargetTheModDidNotInstallIsRememberedOnLazyTick() {
        startWithLoopAndSpan();
        clickLinkButton();
        // the world as saved before the mod was added: Create's target, none of the mod's data
        CompoundTag world = GameFixture.level().saveChunks();
        GameFixture.eachSaved(world, "block_entities", blockEntity -> blockEntity.remove("FrogportReworked"));
        GameFixture.start();
        GameFixture.level().loadChunks(world);
        assertNull(saved());
        GameFixture.tick(10);
        assertAtSpanPoint(saved().exactTarget());

        chain(WEST, EAST);
        openGui();
        assertEquals(RE_LINK, linkButton());
    }

    @Test
    void refusalsEachShowTheirMessage() {
        GameFixture.start();
        place(FROGPORT, AllBlocks.PACKAGE_FROGPORT.get());
        GameFixture.player().setPos(0.5, 65, 3.5);
        // The player at z 3.5 is within reach; each refusal is checked by its message.
        assertEquals("This Frogport has no saved link", send(FROGPORT, FrogportConnectionAction.RETRY_SAVED_LINK));
        assertEquals("No valid chain in range", send(FROGPORT, FrogportConnectionAction.AUTO_CONNECT));
        place(LOOP, AllBlocks.CHAIN_CONVEYOR.get());
        assertEquals("Linked to the nearest Chain Conveyor", send(FROGPORT, FrogportConnectionAction.AUTO_CONNECT));
        assertEquals("This Frogport is already connected", send(FROGPORT, FrogportConnectionAction.AUTO_CONNECT));
        GameFixture.player().destroyBlock(LOOP);
        // The saved link is still kept after the loop is destroyed, so Auto Link is refused until
        // Re-Link is tried.
        assertEquals("Use Re-Link first to restore the saved link", send(FROGPORT, FrogportConnectionAction.AUTO_CONNECT));
        assertEquals("The Frogport is no longer there", send(FROGPORT.below(), FrogportConnectionAction.RETRY_SAVED_LINK));
        // At z 9 the player is out of reach of the Frogport at z 0.
        GameFixture.player().setPos(0.5, 65, 9);
        assertEquals("You are too far from the Frogport", send(FROGPORT, FrogportConnectionAction.RETRY_SAVED_LINK));

        // Each start brings a new game with one config switch off; with all connection controls
        // off, the screen shows no link button at all.
        GameFixture.start("connectionControls.autoConnectEnabled=false");
        assertEquals("This action is disabled on this server", send(FROGPORT, FrogportConnectionAction.AUTO_CONNECT));
        GameFixture.start("connectionControls.enabled=false");
        place(FROGPORT, AllBlocks.PACKAGE_FROGPORT.get());
        openGui();
        assertNull(linkButton());
        assertEquals("Connection controls are disabled on this server", send(FROGPORT, FrogportConnectionAction.RETRY_SAVED_LINK));
    }

    @Test
    void candidatesOutOfRangeOutOfMountReachOrOnTheExcludedPathAreNotTaken() {
        startWithLoopAndSpan();
        // Neither new conveyor may beat the span point.
        place(new BlockPos(0, 63, -2), AllBlocks.CHAIN_CONVEYOR.get()); // nearest, but below a floor Frogport
        place(new BlockPos(7, 65, 0), AllBlocks.CHAIN_CONVEYOR.get()); // its loop 6 blocks off, range 5
        GameFixture.tick(1);
        assertAtSpanPoint(nearest(null).exactPosition());
        // only loaded chains count; loaded again, the conveyors' tick brings the span back
        List<ChunkPos> spanEnds = List.of(new ChunkPos(WEST), new ChunkPos(EAST));
        // Unloading the chunks at both span ends leaves the loop as the nearest candidate.
        spanEnds.forEach(GameFixture.level()::unloadChunk);
        assertEquals(LOOP, nearest(null).conveyorPos());
        spanEnds.forEach(GameFixture.level()::loadChunk);
        GameFixture.tick(1);
        assertAtSpanPoint(nearest(null).exactPosition());
        // the span excluded as seen from its other end
        FrogportIntendedConnection span = new FrogportIntendedConnection(EAST, 0, WEST.subtract(EAST));
        assertEquals(LOOP, nearest(span).conveyorPos());
        assertNull(nearest(span).connection());
        GameFixture.player().destroyBlock(LOOP);
        assertNull(nearest(span));
    }

    private static void assertAtSpanPoint(Vec3 point) {
        // Compares squared distance against 1e-8, that is, a distance below 1e-4.
        assertEquals(0, SPAN_POINT.distanceToSqr(point), 1e-8, point::toString);
    }

    private static ChainCandidate nearest(FrogportIntendedConnection excluded) {
        return FrogportAutoLinker.findNearestCandidate(GameFixture.level(), frogport(FROGPORT), excluded);
    }

    private static void startWithLoopAndSpan() {
        GameFixture.start();
        place(FROGPORT, AllBlocks.PACKAGE_FROGPORT.get());
        place(LOOP, AllBlocks.CHAIN_CONVEYOR.get());
        place(WEST, AllBlocks.CHAIN_CONVEYOR.get());
        place(EAST, AllBlocks.CHAIN_CONVEYOR.get());
        chain(WEST, EAST);
        GameFixture.tick(1);
        openGui();
    }

    private static String send(BlockPos pos, FrogportConnectionAction action) {
        // Reads the newest message right after sending, so it expects the server's reply to be
        // shown by then.
        PacketDistributor.sendToServer(FrogportConnectionControlPayload.create(pos, action));
        return lastMessage();
    }

    private static void place(BlockPos pos, Block block) {
        // Puts stone under pos with flag 3, which updates neighbours and sends the change to
        // clients, then places the block on it.
        GameFixture.level().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        GameFixture.use(block, pos.below(), Direction.UP);
    }

    private static ChainConveyorFrogportTarget target() {
        // Fails the test unless the Frogport's target is a chain conveyor target.
        return assertInstanceOf(ChainConveyorFrogportTarget.class, frogport(FROGPORT).target);
    }

    private static FrogportIntendedConnection saved() {
        return GameFixture.data(FROGPORT).frogportOverhaul$getIntendedConnection();
    }

    private static void openGui() {
        // Moves the player back within reach before opening, since some tests move the player
        // away.
        GameFixture.player().setPos(0.5, 65, 3.5);
        GameFixture.openScreen(FROGPORT);
    }

    /** The tooltip of the visible button in the GUI's shared Auto Link / Re-Link slot, or null. */
    private static String linkButton() {
        // Keeps the visible IconButtons whose first tooltip line starts with "Auto Link: " or
        // "Re-Link: ", and expects at most one.
        List<String> shown = GameFixture.game().screen.children().stream()
            .filter(child -> child instanceof IconButton button && button.visible)
            .map(child -> ((IconButton) child).getToolTip().get(0).getString())
            .filter(tooltip -> tooltip.matches("(Auto |Re-)Link: .*")).toList();
        assertTrue(shown.size() <= 1, "one button at a time in the shared slot");
        return shown.isEmpty() ? null : shown.get(0);
    }

    /** Clicks the shared-slot button and answers which one it was. */
    private static String clickLinkButton() {
        String shown = linkButton();
        // Clicks the button by its tooltip text, as GameFixture.click finds widgets by label.
        GameFixture.click(shown);
        return shown;
    }

    private static String lastMessage() {
        List<String> messages = GameFixture.shownMessages();
        // Throws if no message has been shown yet, since the index would be -1.
        return messages.get(messages.size() - 1);
    }
}
