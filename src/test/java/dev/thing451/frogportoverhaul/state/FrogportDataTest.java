/*
 * Checks that the Frogport's saved mod data, the "FrogportReworked" compound in its block-entity
 * tag, survives a reload, migrates from older flat root keys, and keeps the fields of a newer data
 * version. Each test first starts a game through GameFixture, and every helper then shares that
 * game's level, player and server. Settings either go as client payloads to a freshly placed
 * Frogport, or openWorldWithFrogport writes them into its saved tag with legacyData or newerData
 * before loading. Results are read through the FrogportOverhaulData accessors, through the live
 * compound that written() returns, or through the data status answers that dataStatus collects.
 */
package dev.thing451.frogportoverhaul.state;

import static dev.thing451.frogportoverhaul.game.GameFixture.chain;
import static dev.thing451.frogportoverhaul.game.GameFixture.data;
import static dev.thing451.frogportoverhaul.game.GameFixture.frogport;
import static dev.thing451.frogportoverhaul.game.GameFixture.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import com.simibubi.create.AllBlocks;

import dev.thing451.frogportoverhaul.connection.FrogportConnectionAction;
import dev.thing451.frogportoverhaul.frogport.FrogportHealth;
import dev.thing451.frogportoverhaul.frogport.FrogportLinkOrigin;
import dev.thing451.frogportoverhaul.frogport.FrogportOperationMode;
import dev.thing451.frogportoverhaul.frogport.FrogportOverhaulData;
import dev.thing451.frogportoverhaul.frogport.FrogportRedstoneAction;
import dev.thing451.frogportoverhaul.frogport.FrogportVisualState;
import dev.thing451.frogportoverhaul.game.GameFixture;
import dev.thing451.frogportoverhaul.network.FrogportConnectionControlPayload;
import dev.thing451.frogportoverhaul.network.SetFrogportCapacityPayload;
import dev.thing451.frogportoverhaul.network.SetFrogportModePayload;
import dev.thing451.frogportoverhaul.network.SetFrogportRedstoneActionPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

class FrogportDataTest {
    private static final BlockPos PORT = new BlockPos(3, 61, 2);
    private static final BlockPos CONVEYOR = new BlockPos(0, 64, 0);

    @Test
    void everySectionSurvivesSavingAndReopeningTheWorld() {
        GameFixture.start("guardian.connectionManagementEnabled=true", "guardian.performance.processingBudgetMicros=10000");
        // The payloads below are sent from this player, who stands at PORT's height three blocks
        // south of its centre.
        GameFixture.player().setPos(3.5, 61, 5.5);
        BlockPos other = new BlockPos(6, 64, 0);
        // Two chained conveyors give the Frogport a chain to auto-connect to, and the intended
        // connection is later expected to be CONVEYOR.
        use(AllBlocks.CHAIN_CONVEYOR.get(), CONVEYOR, Direction.UP);
        use(AllBlocks.CHAIN_CONVEYOR.get(), other, Direction.UP);
        chain(CONVEYOR, other);
        use(AllBlocks.PACKAGE_FROGPORT.get(), PORT, Direction.UP);
        // Stone east of PORT, one level down, carries a lever at PORT's east side, and using that
        // spot with an empty hand flips the lever on.
        use(Items.STONE, PORT.relative(Direction.EAST).below(), Direction.UP);
        use(Items.LEVER, PORT.relative(Direction.EAST).below(), Direction.UP);
        // A lever gives full power, so the signal stored and asserted after reopening is 15.
        use(Items.AIR, PORT.relative(Direction.EAST), Direction.UP);
        // Each payload sets one section of the data, and RECEIVE_ONLY, SEND_ONLY and 7 are the
        // values read back after reopening.
        PacketDistributor.sendToServer(FrogportConnectionControlPayload.create(PORT, FrogportConnectionAction.AUTO_CONNECT));
        PacketDistributor.sendToServer(SetFrogportModePayload.create(PORT, FrogportOperationMode.RECEIVE_ONLY));
        PacketDistributor.sendToServer(SetFrogportRedstoneActionPayload.create(PORT, FrogportRedstoneAction.SEND_ONLY));
        PacketDistributor.sendToServer(new SetFrogportCapacityPayload(PORT, 7));
        // The last assertion expects a colour id other than -1 once this address is saved.
        GameFixture.setAddress(PORT, "jeb_");
        // Forty ticks let the server handle the payloads and run a check, so the last check tick
        // read back is above 0 and a health is stored.
        GameFixture.tick(40);
        // This is captured before reopening; comparing it with the compound written afterwards
        // shows that loading and saving again changes no key.
        CompoundTag saved = written();

        GameFixture.game().reopenWorld();
        assertEquals(saved, written());
        FrogportOverhaulData data = data(PORT);
        // Version 1 is the version this build writes, as the data status answers in the last test
        // also state.
        assertEquals(1, data.frogportOverhaul$getLoadedDataVersion());
        assertEquals(FrogportOperationMode.RECEIVE_ONLY, data.frogportOverhaul$getBaseMode());
        assertEquals(FrogportRedstoneAction.SEND_ONLY, data.frogportOverhaul$getRedstoneAction());
        assertTrue(data.frogportOverhaul$isRedstonePowered());
        assertEquals(15, data.frogportOverhaul$getRedstoneSignal());
        assertEquals(7, data.frogportOverhaul$getUsableSlots());
        assertEquals(CONVEYOR, data.frogportOverhaul$getIntendedConnection().conveyorPos());
        assertTrue(data.frogportOverhaul$hasLastKnownTarget());
        assertEquals(FrogportHealth.HEALTHY, data.frogportOverhaul$getLastHealth());
        assertEquals(FrogportLinkOrigin.AUTO_CONNECT_SELECTED, data.frogportOverhaul$getLinkOrigin());
        assertTrue(data.frogportOverhaul$getLastCheckTick() > 0);
        assertNotEquals(-1, data.frogportOverhaul$getJebColorId());
    }

    @Test
    void legacyRootKeysAreMigratedAndWrittenInTheNewForm() {
        // When the world loads, the Frogport's saved tag holds only the flat root keys from
        // legacyData.
        openWorldWithFrogport(FrogportDataTest::legacyData);
        FrogportOverhaulData data = data(PORT);
        // Right after legacy keys are loaded, the data reports itself as migrated, with loaded
        // version 0 standing for the flat form.
        assertTrue(data.frogportOverhaul$wasMigratedFromLegacyData());
        assertEquals(0, data.frogportOverhaul$getLoadedDataVersion());

        // Reopening saves the migrated data in the versioned compound and loads that, so the
        // migration flag clears and version 1 is read, while every legacy value must still come
        // back.
        GameFixture.game().reopenWorld();
        data = data(PORT);
        assertFalse(data.frogportOverhaul$wasMigratedFromLegacyData());
        assertEquals(1, data.frogportOverhaul$getLoadedDataVersion());
        assertEquals(FrogportOperationMode.RECEIVE_ONLY, data.frogportOverhaul$getBaseMode());
        assertFalse(data.frogportOverhaul$isSendingEnabled());
        assertEquals(5, data.frogportOverhaul$getUsableSlots());
        assertEquals(FrogportRedstoneAction.DISABLED, data.frogportOverhaul$getRedstoneAction());
        assertEquals(9, data.frogportOverhaul$getRedstoneSignal());
        assertEquals(FrogportHealth.CONNECTION_MISSING, data.frogportOverhaul$getLastHealth());
        assertEquals(4, data.frogportOverhaul$getFailureCount());
        assertEquals(FrogportVisualState.FAULTED, data.frogportOverhaul$getVisualState());
        assertEquals(CONVEYOR, data.frogportOverhaul$getIntendedConnection().conveyorPos());
        // 2.5F is the chain position that legacyData stored as a float beside the packed conveyor
        // position.
        assertEquals(2.5F, data.frogportOverhaul$getIntendedConnection().chainPosition());
        assertEquals(11, data.frogportOverhaul$getJebColorId());
    }

    @Test
    void aNewerVersionsUnknownFieldsAreKeptOnSave() {
        // The loaded compound says DataVersion 2 and holds a Routing section and a Mode.Schedule
        // key.
        openWorldWithFrogport(FrogportDataTest::newerData);
        assertTrue(data(PORT).frogportOverhaul$loadedFutureDataVersion());
        GameFixture.player().setPos(3.5, 61, 5.5);
        // A known field is changed before writing, to show that unknown fields are kept alongside
        // an edit and not only when the tag is untouched.
        PacketDistributor.sendToServer(new SetFrogportCapacityPayload(PORT, 9));

        CompoundTag written = written();
        // The newer version number is written back as 2 and is not replaced by 1.
        assertEquals(2, written.getInt("DataVersion"));
        assertEquals(3, written.getCompound("Routing").getInt("Priority"));
        assertEquals("night", written.getCompound("Mode").getString("Schedule"));
        assertEquals(9, written.getCompound("Capacity").getInt("UsableSlots"));
    }

    @Test
    void dataStatusAnswersForWhatThePlayerLooksAt() {
        openWorldWithFrogport(FrogportDataTest::legacyData);
        // Height 2 puts the player's feet at y 63, two above PORT, looking straight down at it.
        assertEquals(List.of("Frogport data: loaded legacy root keys; migrated in memory; writes version 1."), dataStatus(2));

        // After a save and reload, the same Frogport reports version 1 and no migration.
        GameFixture.game().reopenWorld();
        assertEquals(List.of("Frogport data: loaded version 1; writes version 1."), dataStatus(2));

        // A fresh game whose Frogport carries DataVersion 2 gets an extra line about preserving
        // unknown fields.
        openWorldWithFrogport(FrogportDataTest::newerData);
        assertEquals(List.of("Frogport data: loaded version 2; writes version 2.",
            "This Frogport contains a newer data version. Unknown fields will be preserved."), dataStatus(2));

        // 8 blocks of sight end above the Frogport: the pick misses
        // (a miss is a BlockHitResult of type MISS, so the mod answers "not a Frogport" rather than "Look at ...")
        assertEquals(List.of("The targeted block is not a Frogport."), dataStatus(8));
        // Stone at y 62 now sits between the player at y 64 and PORT, so the pick at height 3
        // finds the stone instead.
        use(Items.STONE, PORT.above(), Direction.UP);
        assertEquals(List.of("The targeted block is not a Frogport."), dataStatus(3));
    }

    /** Opens, in a fresh game, a world saved with a Frogport at PORT whose saved tag another version of the mod wrote. */
    private static void openWorldWithFrogport(Consumer<CompoundTag> otherVersion) {
        // This first game only produces the chunk data to edit.
        GameFixture.start();
        use(AllBlocks.PACKAGE_FROGPORT.get(), PORT, Direction.UP);
        // The chunks are saved to a tag and each saved block entity is passed to otherVersion. A
        // second fresh game then loads the edited tag, so the Frogport is read only from the
        // altered data.
        CompoundTag world = GameFixture.level().saveChunks();
        GameFixture.eachSaved(world, "block_entities", otherVersion);
        GameFixture.start();
        GameFixture.level().loadChunks(world);
    }

    private static void legacyData(CompoundTag tag) {
        // Dropping the versioned compound leaves only root keys, so the load has to take the
        // legacy path.
        tag.remove("FrogportReworked");
        tag.putString("AddressFilter", "jeb_");
        tag.putString("FrogportOverhaulBaseMode", "RECEIVE_ONLY");
        tag.putBoolean("FrogportOverhaulSendingEnabled", false);
        tag.putInt("FrogportOverhaulUsableSlots", 5);
        tag.putString("FrogportOverhaulRedstoneAction", "DISABLED");
        tag.putInt("FrogportOverhaulRedstoneSignal", 9);
        tag.putString("FrogportOverhaulHealth", "CONNECTION_MISSING");
        tag.putInt("FrogportOverhaulFailureCount", 4);
        tag.putString("FrogportOverhaulVisualState", "FAULTED");
        tag.putBoolean("FrogportOverhaulHasIntendedConnection", true);
        // The conveyor is stored as a packed long from BlockPos.asLong, and the chain position 2.5
        // goes in its own key.
        tag.putLong("FrogportOverhaulIntendedConveyor", CONVEYOR.asLong());
        tag.putFloat("FrogportOverhaulIntendedChainPosition", 2.5F);
        tag.putInt("FrogportOverhaulJebColor", 11);
    }

    private static void newerData(CompoundTag tag) {
        // getCompound returns the stored compound itself when it is present, so the puts below
        // change the saved tag in place.
        CompoundTag data = tag.getCompound("FrogportReworked");
        data.putInt("DataVersion", 2);
        CompoundTag routing = new CompoundTag();
        routing.putInt("Priority", 3);
        data.put("Routing", routing);
        // Schedule is a key the current data does not read, placed inside a section that it does
        // read.
        data.getCompound("Mode").putString("Schedule", "night");
    }

    /** Runs /frogportreworked data status as the player, standing above PORT and looking down, and returns its answers. */
    private static List<String> dataStatus(int height) {
        ServerPlayer player = GameFixture.player();
        // The feet go to PORT's centre at PORT's y plus height, and with the pitch of 90 below,
        // the player faces straight down at whatever block comes first.
        player.setPos(PORT.getX() + 0.5, PORT.getY() + height, PORT.getZ() + 0.5);
        player.setXRot(90);
        player.permissionLevel = 2;
        // The list is cleared first so that only this command's answers are returned.
        player.shownMessages.clear();
        // The command runs through the server's dispatcher with a source built from this player.
        GameFixture.server().getCommands().performPrefixedCommand(player.createCommandSourceStack(), "frogportreworked data status");
        return GameFixture.shownMessages();
    }

    /** The mod's compound as the Frogport writes it when its chunk is saved. */
    private static CompoundTag written() {
        // saveWithoutMetadata writes the tag of the live Frogport, so each call shows the current
        // state, and a missing compound would come back empty.
        return frogport(PORT).saveWithoutMetadata(GameFixture.level().registryAccess()).getCompound("FrogportReworked");
    }
}
