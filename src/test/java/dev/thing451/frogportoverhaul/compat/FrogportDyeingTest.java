/*
 * Checks dyeing a placed Frogport with a dye item when Create Vibrant Vaults is installed. The dye
 * replaces the block with that mod's coloured Frogport, which vibrant looks up as
 * create_vibrant_vaults:<colour>_package_frogport, while the same block entity, link, inventory
 * and client entity carry over. assertRefused is the shared check for a refused dye click: the
 * block is unchanged on server and client, all three dyes are kept, and the click goes on to its
 * normal use.
 */
package dev.thing451.frogportoverhaul.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlockEntity;
import com.simibubi.create.content.logistics.box.PackageItem;
import com.simibubi.create.content.logistics.packagePort.PackagePortScreen;
import com.simibubi.create.content.logistics.packagePort.PackagePortTarget.ChainConveyorFrogportTarget;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import dev.engine_room.flywheel.impl.VisualizationManagerImpl;
import dev.thing451.frogportoverhaul.game.GameFixture;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.phys.Vec3;
import net.zlt.create_vibrant_vaults.CreateVibrantVaults;

// Vibrant Vaults, once installed, stays installed in this JVM: the refusal without it runs first.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FrogportDyeingTest {
    /**
     * The conveyor is two blocks east of the Frogport and two blocks higher; the lever stands
     * three blocks south, on stone at y 64.
     */
    private static final BlockPos FROGPORT = new BlockPos(0, 64, 0);
    private static final BlockPos CONVEYOR = new BlockPos(2, 66, 0);
    private static final BlockPos LEVER = new BlockPos(0, 65, 3);

    @Test
    @Order(1)
    void refusedDyeingChangesNothingAndTheClickGoesOn() {
        Minecraft mc = GameFixture.start();
        place(AllBlocks.PACKAGE_FROGPORT.get(), FROGPORT);
        assertRefused(mc, Items.RED_DYE, FROGPORT, AllBlocks.PACKAGE_FROGPORT.get()); // no red Frogport registered

        // After installing, a fresh game is started so the coloured Frogport blocks exist in it.
        CreateVibrantVaults.install();
        mc = GameFixture.start();
        place(AllBlocks.PACKAGE_FROGPORT.get(), FROGPORT);
        place(Blocks.STONE, LEVER.below());
        place(Blocks.LEVER, LEVER);
        // The first red dye turns the Frogport red, so a second red dye is a same-colour refusal.
        GameFixture.use(new ItemStack(Items.RED_DYE, 3), FROGPORT, Direction.UP);
        assertRefused(mc, Items.RED_DYE, FROGPORT, vibrant("red")); // same colour
        // A lever is not a Frogport, so the dye click must fall through and flip it.
        assertRefused(mc, Items.BLUE_DYE, LEVER, Blocks.LEVER);
        // Without build permission the dye is refused and the screen opens instead.
        GameFixture.player().getAbilities().mayBuild = false;
        assertRefused(mc, Items.BLUE_DYE, FROGPORT, vibrant("red"));

        GameFixture.player().getAbilities().mayBuild = true;
        GameFixture.player().getAbilities().instabuild = true;
        // In creative mode the dye works and the stack keeps all three items.
        ItemStack dyes = GameFixture.use(new ItemStack(Items.BLUE_DYE, 3), FROGPORT, Direction.UP);
        assertSame(vibrant("blue"), GameFixture.level().getBlockState(FROGPORT).getBlock());
        assertEquals(3, dyes.getCount(), "creative keeps the dye");
    }

    @Test
    @Order(2)
    void dyeingTurnsTheFrogportIntoTheVibrantVaultsColourKeepingItsBlockEntity() {
        // Installs again so the coloured blocks exist even when this test runs alone.
        CreateVibrantVaults.install();
        Minecraft mc = GameFixture.start();
        ServerLevel level = GameFixture.level();
        place(AllBlocks.CHAIN_CONVEYOR.get(), CONVEYOR);
        ChainConveyorBlockEntity conveyor = (ChainConveyorBlockEntity) level.getBlockEntity(CONVEYOR);
        ChainConveyorFrogportTarget target = link(conveyor);
        FrogportBlockEntity frogport = GameFixture.frogport(FROGPORT);
        ItemStack box = PackageItem.containing("Depot");
        // A box is put in slot 0 to check that the inventory survives the block change.
        frogport.inventory.setStackInSlot(0, box);
        // One tick lets the client receive the block entity, so its visual exists before dyeing.
        GameFixture.tick(1);
        FrogportBlockEntity clientFrogport = GameFixture.frogport(mc.level, FROGPORT);
        VisualizationManagerImpl visuals = VisualizationManagerImpl.get(mc.level);
        Object visualBefore = visuals.visualOf(clientFrogport);
        assertNotNull(visualBefore);

        ItemStack dyes = GameFixture.use(new ItemStack(Items.RED_DYE, 3), FROGPORT, Direction.UP);

        Block red = vibrant("red");
        assertSame(red, level.getBlockState(FROGPORT).getBlock());
        // The server must keep the very same block entity object, now pointing at the red block
        // state, with its target, the conveyor's loopPorts entry keyed by the offset from the
        // conveyor, and the box untouched.
        assertSame(frogport, level.getBlockEntity(FROGPORT));
        assertSame(red, frogport.getBlockState().getBlock());
        assertSame(target, frogport.target);
        assertTrue(conveyor.loopPorts.containsKey(FROGPORT.subtract(CONVEYOR)), "still registered on the conveyor");
        assertSame(box, frogport.inventory.getStackInSlot(0));
        // Outside creative one dye is used, so 3 becomes 2, and the dye sound plays at the
        // Frogport.
        assertEquals(2, dyes.getCount());
        assertTrue(level.playedSounds.stream().anyMatch(s -> s.sound() == SoundEvents.DYE_USE && s.pos().equals(FROGPORT)));

        assertSame(red, mc.level.getBlockState(FROGPORT).getBlock());
        // The client also keeps its block entity object, and the block position is queued for a
        // chunk re-render with the red state.
        assertSame(clientFrogport, mc.level.getBlockEntity(FROGPORT));
        assertSame(red, clientFrogport.getBlockState().getBlock());
        assertTrue(mc.levelRenderer.getDirtyBlocks().stream()
            .anyMatch(dirty -> dirty.pos().equals(FROGPORT) && dirty.newState().getBlock() == red));
        // A tick later the client has replaced the Flywheel visual, so the coloured model is
        // drawn.
        GameFixture.tick(1);
        assertNotSame(visualBefore, visuals.visualOf(clientFrogport), "the visual is made again for the new block");
        assertNotNull(visuals.visualOf(clientFrogport));
    }

    private static void assertRefused(Minecraft mc, Item dye, BlockPos pos, Block expected) {
        // Closes any open screen first, so finding PackagePortScreen open afterwards proves that
        // this click opened it.
        mc.setScreen(null);
        ItemStack dyes = GameFixture.use(new ItemStack(dye, 3), pos, Direction.UP);
        assertSame(expected, GameFixture.level().getBlockState(pos).getBlock());
        assertSame(expected, mc.level.getBlockState(pos).getBlock());
        assertEquals(3, dyes.getCount());
        if (expected == Blocks.LEVER) {
            assertTrue(GameFixture.level().getBlockState(pos).getValue(LeverBlock.POWERED), "the click went on and pulled the lever");
        } else {
            assertInstanceOf(PackagePortScreen.class, mc.screen, "the click went on and opened the Frogport");
        }
    }

    private static Block vibrant(String colour) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create_vibrant_vaults", colour + "_package_frogport"));
    }

    private static void place(Block block, BlockPos pos) {
        GameFixture.use(block, pos, Direction.UP);
        assertSame(block, GameFixture.level().getBlockState(pos).getBlock());
    }

    /** Picks the conveyor's loop point with a Frogport in hand, then places the Frogport, as a player links one. */
    private static ChainConveyorFrogportTarget link(ChainConveyorBlockEntity conveyor) {
        // Uses the loop point at angle 90 and stands the player 2.5 blocks below and north of it,
        // within reach for picking the point and placing.
        Vec3 point = conveyor.getPackagePosition(90, null);
        GameFixture.player().setPos(point.add(0, -2.5, -2.5));
        GameFixture.pickChainPoint(point);
        place(AllBlocks.PACKAGE_FROGPORT.get(), FROGPORT);
        GameFixture.tick(1);
        // The conveyor's loopPorts must list the Frogport by its offset from the conveyor, which
        // shows the link took on both sides.
        assertTrue(conveyor.loopPorts.containsKey(FROGPORT.subtract(CONVEYOR)));
        return (ChainConveyorFrogportTarget) GameFixture.frogport(FROGPORT).target;
    }
}
