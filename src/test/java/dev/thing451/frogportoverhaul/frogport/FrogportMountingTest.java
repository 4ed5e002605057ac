/*
 * Drives an integrated game through GameFixture to check how a Frogport mounts against a block
 * face and what that mount changes. Each test starts a fresh world and builds chests, stone and
 * chain conveyors by right-clicking positions. It then places Frogports, either by picking a chain
 * point with a Frogport in hand and using a face, or with no pending target and linking later from
 * the screen. Assertions read the ATTACHMENT block state property, the Frogport's target, the
 * conveyor's loop ports, chest contents and the player's messages. The helpers at the end turn a
 * loop angle into a world point and fill or read chests through the NeoForge item handler
 * capability.
 */
package dev.thing451.frogportoverhaul.frogport;

import static dev.thing451.frogportoverhaul.game.GameFixture.click;
import static dev.thing451.frogportoverhaul.game.GameFixture.frogport;
import static dev.thing451.frogportoverhaul.game.GameFixture.lookAt;
import static dev.thing451.frogportoverhaul.game.GameFixture.pickChainPoint;
import static dev.thing451.frogportoverhaul.game.GameFixture.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlockEntity;
import com.simibubi.create.content.logistics.box.PackageItem;
import com.simibubi.create.content.logistics.packagePort.PackagePortTarget.ChainConveyorFrogportTarget;

import dev.thing451.frogportoverhaul.game.GameFixture;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

class FrogportMountingTest {
    /**
     * The chest the wall Frogport is placed against; PORT is one block east of it, so that mount
     * faces WEST.
     */
    private static final BlockPos WALL_CHEST = new BlockPos(0, 64, 0);
    private static final BlockPos PORT = new BlockPos(1, 64, 0);
    /**
     * Directly under PORT; the first test checks that the wall mount leaves this chest alone.
     */
    private static final BlockPos CHEST_BELOW = PORT.below();
    private static final BlockPos CONVEYOR = new BlockPos(3, 64, 0);
    /**
     * A floor Frogport that only sends, standing on its own chest at SENDER.below().
     */
    private static final BlockPos SENDER = new BlockPos(5, 64, 0);

    @Test
    void aFrogportPlacedAgainstAChestSideMountsThereAndPullsFromAndPushesIntoThatChest() {
        Minecraft mc = GameFixture.start();
        // Using the top face of an empty position puts the block at that position itself, which is
        // where the later inserts and reads look.
        use(Items.CHEST, WALL_CHEST, Direction.UP);
        use(Items.CHEST, CHEST_BELOW, Direction.UP);
        use(Items.CHEST, SENDER.below(), Direction.UP);
        use(AllBlocks.CHAIN_CONVEYOR.get(), CONVEYOR, Direction.UP);

        // Standing south of the layout, the player picks the point at angle 270 on the conveyor's
        // loop as the pending target.
        GameFixture.player().setPos(2.5, 64, 3.5);
        pickChainPoint(loopPoint(270));
        // The look point lies on the plane x = 1, the east face of the wall chest, so the preview
        // is flat: zero width in x and inset 0.125 from the block edges in y and z.
        lookAt(new Vec3(1, 64.5, 0.5));
        AABB preview = Outliner.getInstance().getOutlines().get("PackagePortPlacement").box;
        assertEquals(new AABB(1, 64.125, 0.125, 1, 64.875, 0.875).toString(), preview.toString());
        // A connection line from PORT's centre to the picked loop point is outlined before
        // anything is placed.
        assertTrue(Outliner.getInstance().getOutlines().containsKey(
            "PackagePortConnection:" + Vec3.atCenterOf(PORT) + "->" + loopPoint(270)));
        mc.useItem();
        // Both the server level and the client's copy must carry the WEST attachment, so the state
        // has reached the client.
        for (Level level : new Level[] {GameFixture.level(), mc.level}) {
            assertEquals(Direction.WEST, level.getBlockState(PORT).getValue(FrogportMountState.ATTACHMENT));
        }
        // The picked angle of 270 survives placement as the target's chain position, to within
        // half a unit.
        assertEquals(270, ((ChainConveyorFrogportTarget) frogport(PORT).target).chainPos, 0.5);

        // a floor Frogport that only sends puts a box for the wall Frogport on the chain
        GameFixture.player().setPos(5.5, 64, 3.5);
        pickChainPoint(loopPoint(90));
        // Looking at the top face of the chest under SENDER makes this one a floor mount,
        // attachment DOWN.
        lookAt(new Vec3(5.5, 64, 0.5));
        mc.useItem();
        assertEquals(Direction.DOWN, GameFixture.level().getBlockState(SENDER).getValue(FrogportMountState.ATTACHMENT));
        GameFixture.openScreen(SENDER);
        // Each click is followed by one tick, so the mode is set before any box is inserted.
        click("Send packages only");
        click("Confirm");
        // insert fails the test if a box does not fit whole into slot 0.
        insert(SENDER.below(), PackageItem.containing(""));
        insert(WALL_CHEST, PackageItem.containing("Elsewhere"));
        insert(CHEST_BELOW, PackageItem.containing("Elsewhere"));

        // After 80 ticks the sender's box has crossed into the wall chest and the wall chest's own
        // box has left it, while the chest under PORT keeps its box: the mount side, not the block
        // below, is the inventory used.
        GameFixture.tick(80);
        assertEquals(List.of(""), addresses(WALL_CHEST));
        assertEquals(List.of("Elsewhere"), addresses(CHEST_BELOW));
        assertEquals(List.of(), addresses(SENDER.below()));
    }

    @Test
    void aCeilingFrogportTakesAPendingTargetBelowButNotAbove() {
        Minecraft mc = GameFixture.start();
        BlockPos upper = new BlockPos(0, 69, 0);
        BlockPos lower = new BlockPos(0, 61, 0);
        // Stone at y 66 gives two ceilings; a Frogport used on their bottom faces lands at y 65,
        // hanging from them.
        use(Items.STONE, new BlockPos(0, 66, 0), Direction.UP);
        use(Items.STONE, new BlockPos(1, 66, 0), Direction.UP);
        use(AllBlocks.CHAIN_CONVEYOR.get(), upper, Direction.UP);
        use(AllBlocks.CHAIN_CONVEYOR.get(), lower, Direction.UP);
        GameFixture.player().setPos(2.5, 64, 2.5);

        // The pending target is on the upper loop, above the mount, so the Frogport under (0, 66,
        // 0) is still placed with attachment UP but gets no target and a message.
        pickChainPoint(new Vec3(0.5, 69.5, 1.5));
        lookAt(new Vec3(0.5, 66, 0.5));
        mc.useItem();
        BlockPos refused = new BlockPos(0, 65, 0);
        assertEquals(Direction.UP, GameFixture.level().getBlockState(refused).getValue(FrogportMountState.ATTACHMENT));
        assertNull(frogport(refused).target);
        assertEquals(List.of("Cannot reach above a ceiling mount"),
            mc.player.shownMessages.stream().map(Component::getString).toList());

        // Now the pending target is on the lower loop and the Frogport under (1, 66, 0) takes it.
        pickChainPoint(new Vec3(0.5, 61.5, 1.5));
        lookAt(new Vec3(1.5, 66, 0.5));
        mc.useItem();
        BlockPos accepted = new BlockPos(1, 65, 0);
        // The target's relative position added to the Frogport's lands on the lower conveyor,
        // which lists the Frogport in its loop ports under the opposite offset.
        assertEquals(lower, accepted.offset(frogport(accepted).target.relativePos));
        assertTrue(((ChainConveyorBlockEntity) GameFixture.level().getBlockEntity(lower)).loopPorts
            .containsKey(accepted.subtract(lower)));
        // The accepted target showed no second message.
        assertEquals(1, mc.player.shownMessages.size());
    }

    @Test
    void aMountSideSavedInTheBlockEntityMovesIntoTheBlockStateOnALaterLazyTick() {
        GameFixture.start();
        use(AllBlocks.PACKAGE_FROGPORT.get(), PORT, Direction.UP);
        // The saved chunks are edited in memory: every block entity gets WEST under the mod's NBT
        // key, and every saved block state loses its ATTACHMENT property.
        CompoundTag save = GameFixture.level().saveChunks();
        GameFixture.eachSaved(save, "block_entities",
            entity -> entity.putByte(FrogportAttachmentHelper.NBT_KEY, (byte) Direction.WEST.get3DDataValue()));
        GameFixture.eachSaved(save, "blocks", block -> block.getCompound("Properties").remove(FrogportMountState.ATTACHMENT.getName()));

        // A fresh game loads the edited chunks; with the property gone the state reads DOWN, and
        // only ticking moves the side stored in the block entity into the block state.
        GameFixture.start();
        GameFixture.level().loadChunks(save);
        assertEquals(Direction.DOWN, GameFixture.level().getBlockState(PORT).getValue(FrogportMountState.ATTACHMENT));
        GameFixture.tick(20);
        assertEquals(Direction.WEST, GameFixture.level().getBlockState(PORT).getValue(FrogportMountState.ATTACHMENT));
    }

    @Test
    void autoLinkFromTheGuiPassesOverANearerPointBehindAWallMount() {
        Minecraft mc = GameFixture.start();
        use(Items.CHEST, WALL_CHEST, Direction.UP);
        // the loop behind is 2.5 blocks behind the mount (reach 1.5), the one in front 3.5 blocks ahead
        use(AllBlocks.CHAIN_CONVEYOR.get(), new BlockPos(-3, 64, 0), Direction.UP);
        use(AllBlocks.CHAIN_CONVEYOR.get(), new BlockPos(5, 64, 0), Direction.UP);
        GameFixture.player().setPos(2.5, 64, 3.5);
        // With a Frogport in hand and no pending target, looking at the chest's east face places a
        // WEST mount at PORT.
        GameFixture.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllBlocks.PACKAGE_FROGPORT.get()));
        lookAt(new Vec3(1, 64.5, 0.5));
        mc.useItem();
        GameFixture.openScreen(PORT);
        // Auto Link chooses the chain itself: (4, 0, 0) from PORT is the conveyor at x 5 in front
        // of the mount, not the one at x -3 behind the chest.
        click("Auto Link: connect to the nearest chain");
        assertEquals(new BlockPos(4, 0, 0), frogport(PORT).target.relativePos);
        assertEquals(List.of("Linked to the nearest Chain Conveyor"), GameFixture.shownMessages());
    }

    /**
     * A world point on CONVEYOR's loop at the angle, from Create's own package-position math, so
     * it matches the key of the connection outline.
     */
    private static Vec3 loopPoint(float angle) {
        return ((ChainConveyorBlockEntity) GameFixture.level().getBlockEntity(CONVEYOR)).getPackagePosition(angle, null);
    }

    /**
     * Inserts for real, not simulated, and fails if any remainder comes back.
     */
    private static void insert(BlockPos chest, ItemStack box) {
        assertTrue(handler(chest).insertItem(0, box, false).isEmpty());
    }

    /**
     * The addresses of the non-empty stacks in slot order; an empty chest gives an empty list, and
     * every stack is read as a package.
     */
    private static List<String> addresses(BlockPos chest) {
        IItemHandler handler = handler(chest);
        return IntStream.range(0, handler.getSlots()).mapToObj(handler::getStackInSlot)
            .filter(stack -> !stack.isEmpty()).map(PackageItem::getAddress).toList();
    }

    /**
     * The chest's item handler capability, requested with no side.
     */
    private static IItemHandler handler(BlockPos chest) {
        return GameFixture.level().getCapability(Capabilities.ItemHandler.BLOCK, chest, null);
    }
}
