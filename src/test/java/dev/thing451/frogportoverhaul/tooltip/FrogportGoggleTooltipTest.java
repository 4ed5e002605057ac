/*
 * Checks what the goggle tooltip shows for a Frogport, and the guide outline drawn to its saved
 * link, as a client sees them. Each test starts a game, calls build to set up the same layout,
 * then calls inspectSender to put on goggles and face the sending Frogport. Key presses, window
 * sizes and the settings passed to start choose the view. A tick has to pass after each change,
 * because text reads the tooltip lines drawn in the last frame, and destination cuts that text
 * after its DESTINATION header. The outline test reads the Outliner's map of outlines instead of
 * drawn text.
 */
package dev.thing451.frogportoverhaul.tooltip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlockEntity;
import com.simibubi.create.content.logistics.box.PackageItem;

import dev.thing451.frogportoverhaul.game.GameFixture;
import net.createmod.catnip.outliner.Outline;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.phys.Vec3;

class FrogportGoggleTooltipTest {
    private static final BlockPos PACKAGER = new BlockPos(0, 64, 0);
    /**
     * The sending Frogport sits on top of the packager, one block up.
     */
    private static final BlockPos SENDER = PACKAGER.above();
    private static final BlockPos NEAR = new BlockPos(2, 65, 0);
    private static final BlockPos FAR = new BlockPos(8, 65, 0);
    /**
     * Both receivers are linked to FAR's loop and stand on stone three blocks to either side of it
     * along z.
     */
    private static final BlockPos RECEIVER_1 = new BlockPos(8, 65, 3);
    private static final BlockPos RECEIVER_2 = new BlockPos(8, 65, -3);
    /**
     * From this spot the player places the sign, links the sender and inspects it.
     */
    private static final Vec3 BY_SENDER = new Vec3(-1.5, 65, 2.5);
    /**
     * These four lines start every view, and 18 is the Frogport's slot count, the same number the
     * full-route test fills.
     */
    private static final String COMPACT = "Frogport Status\nName: Not set\nConnected to a Chain Conveyor.\nPackages: 0 / 18\n";
    /**
     * This is the last line drawn when a view is cut short.
     */
    private static final String TRIMMED = "Some lines hidden to fit the screen";

    @Test
    void compactAndShiftViewsOfALinkedFrogport() {
        Minecraft mc = GameFixture.start();
        build(mc);
        inspectSender();
        // Without modifiers, only the compact lines and a hint line are drawn.
        assertEquals(COMPACT + "Hold [Shift] for details, [Ctrl] for diagnostics", text(mc));

        mc.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        // One tick renders a new frame, which is the frame text reads.
        GameFixture.tick(1);
        String operation = COMPACT + "\nOPERATION\nAddress: Not set\nMode: Send and Receive\nBuffer: 0 / 18 slots\n"
            + "Fixed destination: Depot\n\nSTORAGE\nStorage side: down\nStorage attached: No\nHold [Ctrl] for connection diagnostics";
        assertEquals(operation, text(mc));

        mc.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        // The key is released and sneaking is set directly, to show that the sneaking state alone
        // gives the Shift view.
        mc.player.setShiftKeyDown(true);
        GameFixture.tick(1);
        assertEquals(operation, text(mc), "sneaking shows the same view");
    }

    @Test
    void ctrlViewOfAFrogportWhoseChainIsGone() {
        Minecraft mc = GameFixture.start("guardian.connectionManagementEnabled=true", "guardian.performance.processingBudgetMicros=10000");
        build(mc);
        // Removing NEAR leaves the sender's saved link pointing at a missing conveyor, and ten
        // ticks let the guardian notice.
        GameFixture.player().destroyBlock(NEAR);
        GameFixture.tick(10);
        inspectSender();
        mc.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        GameFixture.tick(1);
        String text = text(mc);
        // Lines that can vary are matched with .*, while the fixed lines name the missing conveyor
        // at NEAR, 2, 65, 0.
        assertTrue(text.matches("(?s)Frogport Status\nName: Not set\nDisconnected. Connection Guardian is trying to restore the "
            + "saved link.\n.*\nCONNECTION\nStatus: Reconnecting\nCause: Chain Conveyor missing\nTarget: 2, 65, 0\n.*"
            + "\nRegistration: Unknown\n\nGUARDIAN REPAIR\nGuardian action: Confirming failure\n.*"
            + "\nLink origin: Existing link\n.*\nHold only \\[Shift] for operation details"), text);

        mc.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        GameFixture.tick(1);
        assertEquals(text, text(mc), "Shift and Ctrl without fullDiagnosticsEnabled keep the diagnostics");
    }

    @Test
    void fullViewCountsTheReceiversMatchingTheFixedDestination() {
        Minecraft mc = GameFixture.start(List.of("tooltips.fullDiagnosticsEnabled=true"));
        // A window 600 high leaves room for every section; the trimming test shows lines being cut
        // at a height of 100.
        mc.resizeWindow(480, 600);
        build(mc);
        inspectSender();
        mc.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        mc.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        GameFixture.tick(1);
        assertTrue(text(mc).matches("(?s).*\nCONNECTION\n.*\nOPERATION\n.*\nSTORAGE\n.*"), text(mc));
        // No Frogport has the address Depot yet, which the packager's sign names as the
        // destination.
        assertEquals("Fixed destination: Depot\nRoute: No Frogport with this address", destination(mc));

        name(RECEIVER_1, "Depot");
        GameFixture.tick(1);
        // One tick after the naming, the old route answer is still shown.
        assertEquals("Fixed destination: Depot\nRoute: No Frogport with this address", destination(mc), "kept for a second");
        // After 1 + 20 = 21 ticks the route is worked out again and finds RECEIVER_1 at 8, 65, 3,
        // which is why later steps tick 21 at once.
        GameFixture.tick(20);
        assertEquals("Fixed destination: Depot\nReceiving Frogport: 8, 65, 3\nRoute: Ready to receive", destination(mc));

        // Filling all 18 slots with packages for Depot makes RECEIVER_1 full.
        for (int slot = 0; slot < 18; slot++) {
            GameFixture.frogport(RECEIVER_1).inventory.setStackInSlot(slot, PackageItem.containing("Depot"));
        }
        GameFixture.tick(21);
        assertEquals("Fixed destination: Depot\nReceiving Frogport: 8, 65, 3\nRoute: Destination full or not receiving",
            destination(mc));

        // Dep* also matches Depot, so two Frogports match: RECEIVER_2 is empty and available, and
        // RECEIVER_1 is full.
        name(RECEIVER_2, "Dep*");
        GameFixture.tick(21);
        assertEquals("Fixed destination: Depot\nMatching Frogports: 2\nAvailable: 1\nFull: 1\n"
            + "Route: Several Frogports use this address", destination(mc));
    }

    @Test
    void linesAreTrimmedToTheWindowOrTheConfiguredMaximum() {
        Minecraft mc = GameFixture.start();
        build(mc);
        inspectSender();
        mc.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        // At a height of 100, the Shift view is cut after the address line and the marker replaces
        // the rest.
        mc.resizeWindow(480, 100);
        GameFixture.tick(1);
        assertEquals(COMPACT + "\nOPERATION\nAddress: Not set\n" + TRIMMED, text(mc));
        // At a height of 270, nothing is cut.
        mc.resizeWindow(480, 270);
        GameFixture.tick(1);
        assertFalse(text(mc).contains(TRIMMED));

        // This fresh game has a six-line cap and no modifier hints.
        mc = GameFixture.start(List.of("tooltips.maximumLines=6", "tooltips.showModifierHints=false"));
        build(mc);
        inspectSender();
        // strip drops the trailing newline that COMPACT keeps for the hint line, which is now
        // absent.
        assertEquals(COMPACT.strip(), text(mc), "no modifier hint");
        mc.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        GameFixture.tick(1);
        // With the cap, the Shift view keeps only the compact lines before the marker.
        assertEquals(COMPACT + TRIMMED, text(mc));
    }

    @Test
    void theGuideToTheSavedLinkIsDrawnForADisconnectedFrogportSeenThroughGoggles() {
        // This is the outline key the guide uses for SENDER, built from its packed position.
        String guide = "FrogportOverhaulLastKnown:" + SENDER.asLong();
        // The map is fetched once and read after each later step, including after the game
        // restarts below, so the test relies on one shared Outliner.
        Map<Object, Outline> outlines = Outliner.getInstance().getOutlines();
        Minecraft mc = GameFixture.start("guardian.connectionManagementEnabled=true", "guardian.performance.processingBudgetMicros=10000");
        build(mc);
        inspectSender();
        assertFalse(outlines.containsKey(guide), "not while linked");

        GameFixture.player().destroyBlock(NEAR);
        GameFixture.tick(10);
        // The saved point is one block west of NEAR's centre at 2.5, 65.5, 0.5, and squared
        // distances below 1e-6 count as the same point.
        Vec3 savedPoint = new Vec3(1.5, 65.5, 0.5);
        Outline marker = outlines.get(guide);
        assertTrue(marker.box.getCenter().distanceToSqr(savedPoint) < 1e-6, marker.box.toString());
        assertEquals(0xF2C94C, marker.params.color.getRGB());
        // A line outline must also run from the bottom centre of SENDER to that point.
        assertTrue(outlines.values().stream().anyMatch(line -> line.start != null
            && line.start.equals(Vec3.atBottomCenterOf(SENDER)) && line.end.distanceToSqr(savedPoint) < 1e-6));

        // Taking off the goggles and ticking three times must remove the guide.
        GameFixture.player().setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        GameFixture.tick(3);
        assertFalse(outlines.containsKey(guide), "not without goggles");

        // A third game turns the guide off through visuals.lastKnownLinkEnabled and keeps the
        // guardian settings.
        GameFixture.start(List.of("visuals.lastKnownLinkEnabled=false"), "guardian.connectionManagementEnabled=true",
            "guardian.performance.processingBudgetMicros=10000");
        build(mc);
        inspectSender();
        GameFixture.player().destroyBlock(NEAR);
        GameFixture.tick(10);
        assertFalse(outlines.containsKey(guide), "not when turned off");
    }

    /** As a player builds it: a packager signed "Depot" under a Frogport on NEAR's loop, NEAR chained to FAR, two Frogports on FAR's. */
    private static void build(Minecraft mc) {
        // The packager sits at y 64, NEAR and FAR sit at y 65, and each receiver needs stone under
        // it.
        GameFixture.use(AllBlocks.PACKAGER.get(), PACKAGER, Direction.UP);
        GameFixture.use(AllBlocks.CHAIN_CONVEYOR.get(), NEAR, Direction.UP);
        GameFixture.use(AllBlocks.CHAIN_CONVEYOR.get(), FAR, Direction.UP);
        GameFixture.use(Items.STONE, RECEIVER_1.below(), Direction.UP);
        GameFixture.use(Items.STONE, RECEIVER_2.below(), Direction.UP);
        GameFixture.chain(NEAR, FAR);
        GameFixture.player().setPos(BY_SENDER);
        // The sign goes on the packager's west face, placed from BY_SENDER, and its second front
        // line is then set to Depot.
        GameFixture.use(Items.OAK_SIGN, PACKAGER, Direction.WEST);
        ((SignBlockEntity) GameFixture.level().getBlockEntity(PACKAGER.relative(Direction.WEST)))
            .updateSignText(GameFixture.player(), true, List.of("", "Depot"));
        // Each link places a Frogport on its support: the sender on the packager at angle 270 of
        // NEAR's loop, and the receivers on their stone at angles 0 and 180 of FAR's loop.
        link(mc, PACKAGER, NEAR, 270, BY_SENDER);
        link(mc, RECEIVER_1.below(), FAR, 0, new Vec3(10.5, 65, 5.5));
        link(mc, RECEIVER_2.below(), FAR, 180, new Vec3(10.5, 65, -4.5));
        GameFixture.tick(10); // the packager reads its sign, and each Frogport remembers its link, on a lazy tick
    }

    /** With a Frogport in hand, uses the conveyor's loop point at the angle, then places it on support, as a player links one. */
    private static void link(Minecraft mc, BlockPos support, BlockPos conveyor, int angle, Vec3 standing) {
        GameFixture.player().setPos(standing);
        // The point is the conveyor's package position at this angle, picked the way a player
        // clicks the chain.
        GameFixture.pickChainPoint(((ChainConveyorBlockEntity) mc.level.getBlockEntity(conveyor)).getPackagePosition(angle, null));
        // Aiming half a block above the support's centre targets its top face, so the Frogport is
        // placed on top.
        GameFixture.lookAt(Vec3.atCenterOf(support).add(0, 0.5, 0));
        mc.useItem();
    }

    /** The player puts on goggles and looks at the sending Frogport. */
    private static void inspectSender() {
        GameFixture.player().setItemSlot(EquipmentSlot.HEAD, new ItemStack(AllItems.GOGGLES));
        GameFixture.player().setPos(BY_SENDER);
        GameFixture.lookAt(Vec3.atCenterOf(SENDER));
    }

    /** The player walks up to the receiver, types its address in its screen, and looks at the sender again. */
    private static void name(BlockPos receiver, String address) {
        // The player stands two blocks east of the receiver before editing its address.
        GameFixture.player().setPos(Vec3.atBottomCenterOf(receiver).add(2, 0, 0));
        GameFixture.setAddress(receiver, address);
        // The player has moved, so the goggles and the view of the sender are set up again.
        inspectSender();
    }

    /** The goggle overlay's lines in the last frame, one a line. */
    private static String text(Minecraft mc) {
        // Only drawn entries of kind tooltip count. Each is trimmed, so padding goes, and a blank
        // separator line stays as an empty line between sections.
        return mc.getLastFrame().drawn().stream().filter(drawn -> drawn.kind().equals("tooltip"))
            .map(drawn -> drawn.text().trim()).collect(Collectors.joining("\n"));
    }

    private static String destination(Minecraft mc) {
        // 12 is the length of the header DESTINATION plus its newline; without that header,
        // indexOf gives -1 and the text from index 11 comes back.
        return text(mc).substring(text(mc).indexOf("DESTINATION\n") + 12);
    }
}
