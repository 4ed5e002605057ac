/*
 * Drives a running game through GameFixture to check the Frogport's operation mode and redstone
 * action as they travel from the client screen, as payloads, to the server and back to the client.
 * Each game test begins with startWithFrogportOn, which starts a fresh game, places the player a
 * few blocks south and puts the Frogport on a support block below PORT. The helpers then act as a
 * player would, by using blocks and clicking labelled buttons. Assertions read the mod's per-port
 * data through the data fixture: base mode, redstone action, effective mode and whether sending is
 * on. The last test checks FrogportRedstoneAction.effectiveMode and
 * FrogportOperationMode.fromState as plain rules, without using the world.
 */
package dev.thing451.frogportoverhaul.redstone;

import static dev.thing451.frogportoverhaul.game.GameFixture.button;
import static dev.thing451.frogportoverhaul.game.GameFixture.click;
import static dev.thing451.frogportoverhaul.game.GameFixture.data;
import static dev.thing451.frogportoverhaul.game.GameFixture.frogport;
import static dev.thing451.frogportoverhaul.game.GameFixture.use;
import static dev.thing451.frogportoverhaul.frogport.FrogportOperationMode.DISABLED;
import static dev.thing451.frogportoverhaul.frogport.FrogportOperationMode.RECEIVE_ONLY;
import static dev.thing451.frogportoverhaul.frogport.FrogportOperationMode.SEND_AND_RECEIVE;
import static dev.thing451.frogportoverhaul.frogport.FrogportOperationMode.SEND_ONLY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.logistics.box.PackageItem;
import com.simibubi.create.content.logistics.packagePort.PackagePortBlockEntity;
import com.simibubi.create.content.logistics.packagePort.PackagePortScreen;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import dev.thing451.frogportoverhaul.client.FrogportRedstoneScreen;
import dev.thing451.frogportoverhaul.frogport.FrogportOperationMode;
import dev.thing451.frogportoverhaul.frogport.FrogportRedstoneAction;
import dev.thing451.frogportoverhaul.game.GameFixture;
import dev.thing451.frogportoverhaul.network.SetFrogportModePayload;
import dev.thing451.frogportoverhaul.network.SetFrogportRedstoneActionPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class FrogportModeAndRedstoneTest {
    /**
     * PORT is one block above the support block, and LEVER is the block east of it, where
     * placeOnFrogport with EAST puts the lever.
     */
    private static final BlockPos PORT = new BlockPos(0, 65, 0);
    private static final BlockPos LEVER = PORT.relative(Direction.EAST);

    @Test
    void modeChosenInTheScreenReachesTheServerAndComesBackToTheClient() {
        startWithFrogportOn(Items.STONE);
        openScreen();
        click("Receive Only");
        click("Confirm");
        assertNull(GameFixture.game().screen);
        // One tick lets the server handle the payload and send the update back before either level
        // is read.
        GameFixture.tick(1);
        // Both the server level and the client's level are checked, so a pass shows the mode was
        // synced back to the client and not only stored on the server.
        for (Level level : new Level[] {GameFixture.level(), GameFixture.game().level}) {
            assertEquals(RECEIVE_ONLY, data(level, PORT).frogportOverhaul$getBaseMode());
            assertTrue(frogport(level, PORT).acceptsPackages);
            assertFalse(data(level, PORT).frogportOverhaul$isSendingEnabled());
        }
        // the screen opens on the saved mode; Create's own Send only button picks the mod's mode
        openScreen();
        // A green button marks the current choice, so this shows the reopened screen read the
        // saved Receive Only mode.
        assertTrue(button("Receive Only").green);
        click("Send packages only");
        click("Confirm");
        GameFixture.tick(1);
        // Create's send-only choice ends up as the mod's SEND_ONLY: Create's acceptsPackages turns
        // off while the mod's sending flag stays on.
        assertEquals(SEND_ONLY, data(GameFixture.game().level, PORT).frogportOverhaul$getBaseMode());
        assertFalse(frogport(GameFixture.game().level, PORT).acceptsPackages);
        assertTrue(data(GameFixture.game().level, PORT).frogportOverhaul$isSendingEnabled());

        // a postbox shares the screen: Create's own buttons stay usable there
        BlockPos postbox = PORT.offset(2, 0, 0);
        use(AllBlocks.PACKAGE_POSTBOXES.get(DyeColor.WHITE).get(), postbox, Direction.UP);
        GameFixture.openScreen(postbox);
        GameFixture.tick(1);
        click("Send packages only");
        click("Confirm");
        // This reads Create's own field on the postbox, which shows Create's handling of the
        // buttons still ran for a block that is not a Frogport.
        assertFalse(((PackagePortBlockEntity) GameFixture.level().getBlockEntity(postbox)).acceptsPackages);
    }

    @Test
    void redstoneActionChosenInItsScreenDisablesALeveredFrogportUntilTheLeverIsOff() {
        startWithFrogportOn(Items.STONE);
        openScreen();
        chooseDisabledRedstoneAction();
        // chooseDisabledRedstoneAction clicks through both screens, so the action is already
        // stored on the server before any block is placed.
        assertEquals(FrogportRedstoneAction.DISABLED, data(PORT).frogportOverhaul$getRedstoneAction());
        // A button on the west face is placed only to show that sneaking lets blocks go onto the
        // port; only the lever is toggled later.
        placeOnFrogport(Items.STONE_BUTTON, Direction.WEST);
        assertTrue(GameFixture.level().getBlockState(PORT.relative(Direction.WEST)).is(Blocks.STONE_BUTTON));
        placeOnFrogport(Items.LEVER, Direction.EAST);
        assertTrue(GameFixture.level().getBlockState(LEVER).is(Blocks.LEVER));

        // The first pass switches the lever on and the second switches it off. With on true, the
        // mode is still SEND_AND_RECEIVE before the tick and DISABLED after it. With on false, it
        // goes from DISABLED back to SEND_AND_RECEIVE.
        for (boolean on : new boolean[] {true, false}) {
            FrogportOperationMode before = on ? SEND_AND_RECEIVE : DISABLED;
            use(Items.AIR, LEVER, Direction.EAST);
            assertEquals(before, data(PORT).frogportOverhaul$getEffectiveMode(), "refreshed on the next tick");
            GameFixture.tick(1);
            assertEquals(on ? DISABLED : SEND_AND_RECEIVE, data(PORT).frogportOverhaul$getEffectiveMode());
            // Create's acceptsPackages and the mod's sending flag both follow the effective mode,
            // as seen on the client.
            assertEquals(!on, frogport(GameFixture.game().level, PORT).acceptsPackages);
            assertEquals(!on, data(GameFixture.game().level, PORT).frogportOverhaul$isSendingEnabled());
        }
    }

    @Test
    void aPoweredDisabledFrogportNeitherPushesNorPullsAndOneThatDoesNotSendDoesNotPull() {
        // The chest as support gives the port a container directly below, which the test later
        // reads through the item handler capability.
        startWithFrogportOn(Items.CHEST);
        // The conveyor goes one block up and two south of the port, close enough for Auto Link to
        // pick it.
        use(AllBlocks.CHAIN_CONVEYOR.get(), PORT.offset(0, 1, 2), Direction.UP);
        openScreen();
        GameFixture.tick(1);
        click("Auto Link: connect to the nearest chain");
        chooseDisabledRedstoneAction();
        FrogportBlockEntity frogport = frogport(PORT);
        // Without a target, the push and pull checks below would pass trivially, so the link is
        // checked first.
        assertNotNull(frogport.target);
        placeOnFrogport(Items.LEVER, Direction.EAST);
        // Switching the lever on and ticking once puts the port in DISABLED before any box is
        // inserted.
        use(Items.AIR, LEVER, Direction.EAST);
        GameFixture.tick(1);

        // boxes put in as a player would: an unaddressed one counts as received here, one for "Elsewhere" goes out
        IItemHandler chest = GameFixture.level().getCapability(Capabilities.ItemHandler.BLOCK, PORT.below(), Direction.UP);
        frogport.inventory.insertItem(0, PackageItem.containing(""), false);
        chest.insertItem(0, PackageItem.containing("Elsewhere"), false);
        // While the port is disabled, neither box moves in 40 ticks: the received box stays in the
        // port's inventory and the outgoing one stays in the chest.
        GameFixture.tick(40);
        assertEquals(List.of("unaddressed"), addresses(frogport.inventory));
        assertEquals(List.of("Elsewhere"), addresses(chest));

        // With the lever off the port is back to SEND_AND_RECEIVE. Within 40 ticks the received
        // box goes down into the chest and the Elsewhere box is sent, so only the unaddressed one
        // remains in the chest.
        use(Items.AIR, LEVER, Direction.EAST);
        GameFixture.tick(40);
        assertEquals(List.of("unaddressed"), addresses(chest), "the received box went down, the outgoing one was sent");

        openScreen();
        click("Receive Only");
        click("Confirm");
        // After the switch to Receive Only, a new outgoing box in slot 5 must stay in the chest: a
        // port that does not send also does not pull.
        chest.insertItem(5, PackageItem.containing("Elsewhere"), false);
        GameFixture.tick(40);
        // The expected order is slot order, because addresses walks the slots from 0 upwards.
        assertEquals(List.of("unaddressed", "Elsewhere"), addresses(chest));
    }

    @Test
    void handlersRefuseFarPlayersUnloadedPositionsOtherBlocksUnselectableModesAndAnOffRedstoneTool() {
        startWithFrogportOn(Items.STONE);
        // a block that is no Frogport; modes and actions no player may pick
        PacketDistributor.sendToServer(SetFrogportModePayload.create(PORT.below(), RECEIVE_ONLY),
            SetFrogportRedstoneActionPayload.create(PORT.below(), FrogportRedstoneAction.DISABLED),
            SetFrogportModePayload.create(PORT, DISABLED),
            new SetFrogportModePayload(PORT, 99),
            new SetFrogportRedstoneActionPayload(PORT, 99));
        // None of the five payloads may change anything. The first two name the support block, the
        // third asks for DISABLED, and the last two carry the unknown id 99.
        assertUnchanged();

        GameFixture.player().setPos(0.5, 65, 9); // 8.5 blocks away
        // Out of reach, even the two selectable choices are ignored.
        sendReceiveOnlyAndDisabled();
        assertUnchanged();
        GameFixture.player().setPos(0.5, 65, 3.5);

        // The port's chunk is unloaded while the payloads arrive and reloaded before the check, so
        // the port's data can be read again.
        GameFixture.level().unloadChunk(new ChunkPos(PORT));
        sendReceiveOnlyAndDisabled();
        GameFixture.level().loadChunk(new ChunkPos(PORT));
        assertUnchanged();

        // A restart with redstone configuration turned off in the server settings hides the
        // Redstone Control button, and of the two payloads only the mode is applied.
        startWithFrogportOn(Items.STONE, "features.redstoneConfigurationEnabled=false");
        openScreen();
        GameFixture.tick(1);
        assertFalse(button("Redstone Control").visible);
        sendReceiveOnlyAndDisabled();
        assertEquals(FrogportRedstoneAction.IGNORE, data(PORT).frogportOverhaul$getRedstoneAction());
        assertEquals(RECEIVE_ONLY, data(PORT).frogportOverhaul$getBaseMode());
    }

    @Test
    void effectiveModeRules() {
        // Unpowered, every action returns the base mode unchanged.
        for (FrogportRedstoneAction action : FrogportRedstoneAction.values()) {
            assertEquals(SEND_ONLY, action.effectiveMode(SEND_ONLY, false));
        }
        // Powered, each overriding action replaces the base mode with its own mode, while IGNORE
        // keeps the base mode and reports that it does not override.
        assertEquals(DISABLED, FrogportRedstoneAction.DISABLED.effectiveMode(SEND_ONLY, true));
        assertEquals(RECEIVE_ONLY, FrogportRedstoneAction.RECEIVE_ONLY.effectiveMode(SEND_ONLY, true));
        assertEquals(SEND_ONLY, FrogportRedstoneAction.SEND_ONLY.effectiveMode(RECEIVE_ONLY, true));
        assertEquals(SEND_AND_RECEIVE, FrogportRedstoneAction.SEND_AND_RECEIVE.effectiveMode(SEND_ONLY, true));
        assertEquals(RECEIVE_ONLY, FrogportRedstoneAction.IGNORE.effectiveMode(RECEIVE_ONLY, true));
        assertFalse(FrogportRedstoneAction.IGNORE.overridesWhenPowered());

        // fromState must invert receivesPackages and sendsPackages for every mode, so no two modes
        // may share a flag pair. DISABLED is the only mode a player may not select.
        for (FrogportOperationMode mode : FrogportOperationMode.values()) {
            assertEquals(mode, FrogportOperationMode.fromState(mode.receivesPackages(), mode.sendsPackages()));
            assertEquals(mode != DISABLED, mode.playerSelectable());
        }
    }

    /**
     * The optional server settings are key=value strings. Both uses target the top face of the
     * support block, so the Frogport ends up at PORT.
     */
    private static void startWithFrogportOn(ItemLike support, String... serverSettings) {
        GameFixture.start(serverSettings);
        GameFixture.player().setPos(0.5, 65, 3.5);
        use(support, PORT.below(), Direction.UP);
        use(AllBlocks.PACKAGE_FROGPORT.get(), PORT.below(), Direction.UP);
        GameFixture.tick(1);
    }

    /** Sneaking, so the Frogport's screen does not open. */
    private static void placeOnFrogport(ItemLike item, Direction face) {
        GameFixture.player().setShiftKeyDown(true);
        use(item, PORT, face);
        // Shift is released afterwards so that later empty-hand uses of PORT open its screen
        // again.
        GameFixture.player().setShiftKeyDown(false);
    }

    private static void openScreen() {
        // An empty-hand use on the south face opens Create's package port screen, and the assert
        // stops the test early if something else opened.
        use(Items.AIR, PORT, Direction.SOUTH);
        assertInstanceOf(PackagePortScreen.class, GameFixture.game().screen);
    }

    private static void chooseDisabledRedstoneAction() {
        click("Redstone Control");
        assertInstanceOf(FrogportRedstoneScreen.class, GameFixture.game().screen);
        click("Disabled");
        // The pointer is moved to the corner, so the checked frame is drawn with no button under
        // it.
        GameFixture.game().moveMouse(0, 0);
        GameFixture.tick(1);
        assertTrue(GameFixture.game().getLastFrame().texts().contains("Disabled"), "the screen shows the chosen action");
        // Both clicks are needed: the first returns to the port screen, and Confirm then closes
        // that screen.
        click("Apply and Return");
        click("Confirm");
    }

    private static void sendReceiveOnlyAndDisabled() {
        // Both payloads would change the port from its starting state if accepted, so
        // assertUnchanged can detect any that slip through.
        PacketDistributor.sendToServer(SetFrogportModePayload.create(PORT, RECEIVE_ONLY),
            SetFrogportRedstoneActionPayload.create(PORT, FrogportRedstoneAction.DISABLED));
    }

    private static void assertUnchanged() {
        // startWithFrogportOn leaves the port at SEND_AND_RECEIVE with IGNORE, so these are the
        // values a refused payload must leave in place.
        assertEquals(SEND_AND_RECEIVE, data(PORT).frogportOverhaul$getBaseMode());
        assertEquals(FrogportRedstoneAction.IGNORE, data(PORT).frogportOverhaul$getRedstoneAction());
    }

    /**
     * Gives the address of each non-empty slot in slot order, and reports an empty address as
     * "unaddressed" so it can be told apart in asserts.
     */
    private static List<String> addresses(IItemHandler handler) {
        List<String> addresses = new ArrayList<>();
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            if (!handler.getStackInSlot(slot).isEmpty()) {
                String address = PackageItem.getAddress(handler.getStackInSlot(slot));
                addresses.add(address.isEmpty() ? "unaddressed" : address);
            }
        }
        return addresses;
    }
}
