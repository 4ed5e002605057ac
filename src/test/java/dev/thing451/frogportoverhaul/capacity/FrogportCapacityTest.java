/*
 * Checks the Frogport package capacity, meaning the number of usable slots chosen in the capacity
 * screen or sent as a SetFrogportCapacityPayload, by driving a running game through GameFixture.
 * Most tests call buildLine first, then move boxes with send and read the results from the server
 * and client copies of the mod's data, the Frogport inventory, the conveyor's looping packages and
 * the comparator signal. setCapacity sends the payload straight to the server, so tests can change
 * capacity without the screen. conveyor() and comparator() cast whatever block entity sits at the
 * fixed positions below, so they need buildLine to have placed those blocks.
 */
package dev.thing451.frogportoverhaul.capacity;

import static dev.thing451.frogportoverhaul.game.GameFixture.click;
import static dev.thing451.frogportoverhaul.game.GameFixture.data;
import static dev.thing451.frogportoverhaul.game.GameFixture.frogport;
import static dev.thing451.frogportoverhaul.game.GameFixture.openScreen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlockEntity;
import com.simibubi.create.content.logistics.box.PackageItem;
import com.simibubi.create.content.logistics.packagePort.PackagePortScreen;

import dev.thing451.frogportoverhaul.client.FrogportCapacityScreen;
import dev.thing451.frogportoverhaul.game.GameFixture;
import dev.thing451.frogportoverhaul.network.SetFrogportCapacityPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ComparatorBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;

class FrogportCapacityTest {
    /**
     * Sender and receiver sit three blocks east and west of the conveyor and two blocks lower; the
     * comparator is one block south of the receiver, at (-3, 1, 1).
     */
    private static final BlockPos CONVEYOR = new BlockPos(0, 3, 0);
    private static final BlockPos SENDER = new BlockPos(3, 1, 0);
    private static final BlockPos RECEIVER = new BlockPos(-3, 1, 0);
    private static final BlockPos COMPARATOR = RECEIVER.relative(Direction.SOUTH);
    /**
     * Colours of fill draws counted in the last frame of the second test; their values are only
     * compared, never read apart.
     */
    private static final int DRAINING = 0x885C3B16;
    private static final int BLOCKED = 0xAA1F2028;

    @Test
    void capacityChosenInTheScreenFillsOnlyThatManySlotsAndTheChainPassesTheRestBy() {
        Minecraft mc = GameFixture.start();
        buildLine("dock");
        openScreen(RECEIVER);
        click("Package Capacity");
        click("Slot 7");
        click("Back Without Saving");
        assertEquals(18, data(RECEIVER).frogportOverhaul$getUsableSlots());

        click("Package Capacity");
        assertInstanceOf(FrogportCapacityScreen.class, mc.screen);
        // Picking Slot 5 and then pressing Fewer Slots twice gives 5 - 2 = 3, which must reach the
        // server data and the client level's copy.
        click("Slot 5");
        click("Fewer Slots");
        click("Fewer Slots");
        click("Apply and Return");
        click("Confirm");
        assertEquals(3, data(RECEIVER).frogportOverhaul$getUsableSlots());
        assertEquals(3, data(mc.level, RECEIVER).frogportOverhaul$getUsableSlots());

        // With three usable slots, four boxes fill slots 0 to 2 in order and the rest stay empty,
        // shown as "PPP" plus fifteen dashes; the fourth box stays on the loop.
        send(4, "dock");
        GameFixture.tick(300);
        assertEquals("PPP" + "-".repeat(15), IntStream.range(0, 18)
                .mapToObj(slot -> frogport(RECEIVER).inventory.getStackInSlot(slot).isEmpty() ? "-" : "P").collect(Collectors.joining()));
        assertEquals(1, conveyor().loopingPackages.size(), "the fourth box keeps circling past the full Frogport");
        // Three boxes in three usable slots read as full, so the comparator gives the maximum of
        // 15.
        assertEquals(15, comparator());
    }

    @Test
    void capacityRulesHoldForCatchesAutomationTheMenuAndTheComparator() {
        Minecraft mc = GameFixture.start();
        buildLine("dock");
        // Automation reaches the receiver through the item handler capability on its top face, the
        // same path a hopper or pipe would use.
        IItemHandler automation = GameFixture.level().getCapability(Capabilities.ItemHandler.BLOCK, RECEIVER, Direction.UP);
        setCapacity(2);
        send(2, "dock");
        // while the second box is being caught it holds the last usable slot
        GameFixture.ticksUntil(() -> frogport(RECEIVER).isAnimationInProgress() && !frogport(RECEIVER).currentlyDepositing
                && FrogportCapacityController.occupiedSlots(frogport(RECEIVER)) == 1, 400);
        ItemStack box = PackageItem.containing("dock");
        // A refused insert hands back the very stack given, which is why assertSame is used; this
        // simulated insert into slot 1 is refused because the box still being caught already
        // counts toward the limit of two.
        assertSame(box, automation.insertItem(1, box, true));
        GameFixture.ticksUntil(() -> FrogportCapacityController.occupiedSlots(frogport(RECEIVER)) == 2, 400);
        // With both usable slots full, even a real insert into slot 5, which is past the limit, is
        // refused.
        assertSame(box, automation.insertItem(5, box, false));
        GameFixture.tick(3);
        assertEquals(15, comparator());

        // Raising capacity to 18 while two boxes are held must move the signal to 2, so the
        // comparator is refreshed when capacity changes and not only when packages move.
        setCapacity(18);
        GameFixture.tick(3);
        assertEquals(2, comparator(), "2 of 18 slots, read again though no package moved");

        // a player's click puts a package only into a usable slot
        setCapacity(3);
        // Player inventory slot 9 appears as menu slot 18, right after the Frogport's 18 slots, so
        // clickSlot(18) picks the box up.
        GameFixture.player().getInventory().setItem(9, PackageItem.containing("dock"));
        openScreen(RECEIVER);
        clickSlot(18);
        clickSlot(5);
        assertTrue(frogport(RECEIVER).inventory.getStackInSlot(5).isEmpty());
        clickSlot(2);
        assertEquals("dock", PackageItem.getAddress(frogport(RECEIVER).inventory.getStackInSlot(2)));
        // Slots 0 to 2 are now full and capacity is 3, so automation cannot add a box in slot 3.
        assertSame(box, automation.insertItem(3, box, false));

        // Capacity 1 with three boxes held reads as full, 15. The frame then holds 2 fills in the
        // first colour, 15 in the second and 15 crosses, which matches the 17 slots past the first
        // splitting into 2 still holding boxes and 15 empty ones.
        setCapacity(1);
        GameFixture.tick(3);
        assertEquals(15, comparator());
        List<Integer> fills = mc.getLastFrame().drawn().stream().filter(d -> d.kind().equals("fill")).map(d -> d.color()).toList();
        assertEquals(2, fills.stream().filter(color -> color == DRAINING).count());
        assertEquals(15, fills.stream().filter(color -> color == BLOCKED).count());
        assertEquals(15, mc.getLastFrame().texts().stream().filter("\u00d7"::equals).count());
    }

    @Test
    void capacityPayloadIsClampedAndRefusedFarAwayOrWhenTheSwitchIsOff() {
        GameFixture.start();
        GameFixture.use(AllBlocks.PACKAGE_FROGPORT.get(), RECEIVER, Direction.UP);
        GameFixture.player().setPos(-3, 1, 4);
        setCapacity(0);
        assertEquals(1, data(RECEIVER).frogportOverhaul$getUsableSlots());
        setCapacity(40);
        assertEquals(18, data(RECEIVER).frogportOverhaul$getUsableSlots());
        GameFixture.player().setPos(-3, 1, 12);
        setCapacity(4);
        assertEquals(18, data(RECEIVER).frogportOverhaul$getUsableSlots());

        // A second start with capacity configuration switched off: the screen button leaves the
        // plain PackagePortScreen open, and the payload changes nothing.
        Minecraft mc = GameFixture.start("features.capacityConfigurationEnabled=false");
        GameFixture.use(AllBlocks.PACKAGE_FROGPORT.get(), RECEIVER, Direction.UP);
        GameFixture.player().setPos(-3, 1, 4);
        openScreen(RECEIVER);
        click("Package Capacity");
        assertEquals(PackagePortScreen.class, mc.screen.getClass());
        setCapacity(4);
        assertEquals(18, data(RECEIVER).frogportOverhaul$getUsableSlots());
    }

    @Test
    void jebAddressTakesAColourThatChangesOnEveryCaughtPackage() {
        Minecraft mc = GameFixture.start();
        buildLine("jeb_dock");
        int colour = data(RECEIVER).frogportOverhaul$getJebColorId();
        assertTrue(colour >= 0 && colour < 16, "a first colour when the address was set: " + colour);

        send(3, "jeb_dock");
        int changes = 0;
        for (int tick = 0; tick < 250; tick++) {
            GameFixture.tick(1);
            int now = data(RECEIVER).frogportOverhaul$getJebColorId();
            changes += now != colour ? 1 : 0;
            colour = now;
        }
        assertEquals(3, FrogportCapacityController.occupiedSlots(frogport(RECEIVER)));
        assertEquals(3, changes);
        assertEquals(colour, data(mc.level, RECEIVER).frogportOverhaul$getJebColorId());

        GameFixture.setAddress(RECEIVER, "dock");
        assertEquals(-1, data(RECEIVER).frogportOverhaul$getJebColorId());
    }

    /** A chain conveyor with a sending Frogport and a receiving one (address set in its screen) on its loop, a comparator at the receiver. */
    private static void buildLine(String address) {
        GameFixture.use(AllBlocks.CHAIN_CONVEYOR.get(), CONVEYOR, Direction.UP);
        link(SENDER, 90);
        link(RECEIVER, 270);
        // Yaw 0 faces south, so the comparator placed next takes its input from its north side,
        // where the receiver stands.
        GameFixture.player().setYRot(0);
        GameFixture.use(Items.COMPARATOR, COMPARATOR, Direction.UP);
        GameFixture.setAddress(RECEIVER, address);
    }

    /** Picks the loop point at the angle with a Frogport in hand, then places the Frogport, as a player links one. */
    private static void link(BlockPos pos, int angle) {
        // The player stands 2.5 blocks below and north of the loop point so that picking the point
        // and placing the Frogport are within reach.
        Vec3 point = conveyor().getPackagePosition(angle, null);
        GameFixture.player().setPos(point.add(0, -2.5, -2.5));
        GameFixture.pickChainPoint(point);
        GameFixture.use(AllBlocks.PACKAGE_FROGPORT.get(), pos, Direction.UP);
        GameFixture.tick(1);
        // The link is stored as an offset from the Frogport, so adding it to the Frogport's
        // position must give back the conveyor.
        assertEquals(CONVEYOR, pos.offset(frogport(pos).target.relativePos));
    }

    /** The player puts boxes for the address into the sender through its screen. */
    private static void send(int count, String address) {
        // Each box goes into player inventory slot 9 + i, which is menu slot 18 + i. Clicking that
        // slot and then Frogport slot i carries box i across.
        for (int i = 0; i < count; i++) {
            GameFixture.player().getInventory().setItem(9 + i, PackageItem.containing(address));
        }
        openScreen(SENDER);
        for (int i = 0; i < count; i++) {
            clickSlot(18 + i);
            clickSlot(i);
        }
        click("Confirm");
    }

    private static void clickSlot(int index) {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) GameFixture.game().screen;
        Slot slot = screen.getMenu().getSlot(index);
        // Clicks one pixel inside the slot's top-left corner, measured from the screen's origin,
        // so the click lands on that slot.
        GameFixture.game().click(screen.getGuiLeft() + slot.x + 1, screen.getGuiTop() + slot.y + 1);
    }

    /**
     * Skips the screen entirely; the server still applies its own clamping, range and config
     * checks.
     */
    private static void setCapacity(int slots) {
        PacketDistributor.sendToServer(new SetFrogportCapacityPayload(RECEIVER, slots));
    }

    private static int comparator() {
        return ((ComparatorBlockEntity) GameFixture.level().getBlockEntity(COMPARATOR)).getOutputSignal();
    }

    private static ChainConveyorBlockEntity conveyor() {
        return (ChainConveyorBlockEntity) GameFixture.level().getBlockEntity(CONVEYOR);
    }
}
