/*
 * Checks through the running client how the mod changes a Frogport's look: crossed red eyes once
 * its visual state is FAULTED, a tint from its jeb colour id, and the pose of its parts when hung
 * from a ceiling. Eyes are read as Outliner outlines whose keys start with
 * FrogportOverhaulDeadEye:, the packed position of PORT and a colon; key builds the key of one
 * stroke of one eye. Tint and pose come from the body, head and tongue instances, which part reads
 * from private fields of Create's FrogportVisual. linkedFrogport sets up the shared floor case at
 * PORT, and the visual state and colour are read from the client level's copy of the mod's data.
 */
package dev.thing451.frogportoverhaul.client;

import static dev.thing451.frogportoverhaul.game.GameFixture.ticksUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.logistics.box.PackageItem;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportVisual;

import dev.engine_room.flywheel.impl.VisualizationManagerImpl;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.thing451.frogportoverhaul.connection.FrogportConnectionAction;
import dev.thing451.frogportoverhaul.frogport.FrogportRedstoneAction;
import dev.thing451.frogportoverhaul.frogport.FrogportVisualState;
import dev.thing451.frogportoverhaul.frogport.JebFrogportColors;
import dev.thing451.frogportoverhaul.game.GameFixture;
import dev.thing451.frogportoverhaul.network.FrogportConnectionControlPayload;
import dev.thing451.frogportoverhaul.network.SetFrogportRedstoneActionPayload;

import net.createmod.catnip.outliner.Outline;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.PacketDistributor;

class FrogportVisualsTest {
    /**
     * The conveyor sits three blocks east of PORT and the lever one block east, beside the
     * Frogport.
     */
    private static final BlockPos PORT = new BlockPos(0, 64, 0);
    private static final BlockPos CONVEYOR = new BlockPos(3, 64, 0);
    private static final BlockPos LEVER = PORT.offset(1, 0, 0);

    @Test
    void aFaultedFrogportShowsCrossedEyesOnBothRenderPathsUnlessTurnedOff() {
        // The Guardian is switched on with one-second failure checks and repair retries, so a
        // broken link turns into FAULTED within the 1000-tick wait.
        Minecraft mc = GameFixture.start("guardian.connectionManagementEnabled=true",
            "guardian.performance.processingBudgetMicros=10000", "guardian.intervals.failureCheckIntervalSeconds=1",
            "guardian.intervals.automaticReconnectDelaySeconds=10", "guardian.intervals.firstRepairRetrySeconds=1",
            "guardian.intervals.secondRepairRetrySeconds=1");
        linkedFrogport();
        // A stone block and a lever give a lever at LEVER; the bare-hand uses further down flip it
        // on and off.
        GameFixture.use(Items.STONE, LEVER.below(), Direction.UP);
        GameFixture.use(Items.LEVER, LEVER.below(), Direction.UP);
        GameFixture.tick(20);
        // A healthy linked Frogport shows no eyes.
        assertEquals(Map.of(), eyes());
        GameFixture.player().destroyBlock(CONVEYOR);
        ticksUntil(() -> visualState(mc) == FrogportVisualState.FAULTED, 1000);

        // Flywheel's visual draws them: two crossed red strokes on each eye, on the Frogport
        Map<Object, Outline> eyes = eyes();
        // it faces Vec3.ZERO (Create's point for a missing conveyor): turned so, its eyes reach past the block
        AABB block = new AABB(Vec3.atLowerCornerOf(PORT), Vec3.atLowerCornerOf(PORT.offset(1, 1, 1))).inflate(.1, 0, .1);
        // Two eyes with two strokes each make four outlines.
        assertEquals(4, eyes.size(), eyes.keySet().toString());
        for (int eye = 0; eye < 2; eye++) {
            Outline one = eyes.get(key(eye, 0));
            Outline other = eyes.get(key(eye, 1));
            // The sum of a stroke's two ends is twice its midpoint, so equal sums mean both
            // strokes share a centre and cross there.
            assertTrue(one.start.add(one.end).distanceToSqr(other.start.add(other.end)) < 1e-12, "the strokes cross");
            assertEquals(0xE33434, one.params.color.getRGB());
            // The test block is inflated by 0.1 on x and z only, because the turned eyes reach
            // slightly past the block sides.
            assertTrue(block.contains(one.start) && block.contains(one.end), one.start + " " + one.end);
        }
        // with visualization off Create's renderer draws the Frogport, and the eyes with it
        VisualizationManagerImpl.setBackendEnabled(false);
        try {
            GameFixture.tick(3);
            assertEquals(eyes.keySet(), eyes().keySet());
        } finally {
            VisualizationManagerImpl.setBackendEnabled(true);
        }

        // disabled by redstone: no eyes
        PacketDistributor.sendToServer(SetFrogportRedstoneActionPayload.create(PORT, FrogportRedstoneAction.DISABLED));
        GameFixture.use(Items.AIR, LEVER, Direction.UP);
        GameFixture.tick(3);
        assertEquals(Map.of(), eyes());
        GameFixture.use(Items.AIR, LEVER, Direction.UP);
        GameFixture.tick(3);
        assertEquals(4, eyes().size());

        // faultEyesEnabled off in the client config, or the Guardian off in the server config: no eyes
        GameFixture.editConfig(GameFixture.CLIENT_CONFIG, "visuals.faultEyesEnabled=false");
        assertNoEyesAfterReopening(mc);
        GameFixture.editConfig(GameFixture.CLIENT_CONFIG, "visuals.faultEyesEnabled=true");
        GameFixture.editConfig(GameFixture.SERVER_CONFIG, "guardian.connectionManagementEnabled=false");
        assertNoEyesAfterReopening(mc);
    }

    @Test
    void aJebFrogportIsTintedWithItsColourAndWhiteAgainWhenItStopsBeingJeb() {
        Minecraft mc = GameFixture.start();
        GameFixture.use(Items.CHEST, PORT.below(), Direction.UP);
        linkedFrogport();
        GameFixture.setAddress(PORT, "jeb_dock");
        int colour = assertTinted(mc);
        assertTrue(colour >= 0, "the colour reached the client");

        // each box the Frogport sends gives it another colour, and the tint follows
        GameFixture.level().getCapability(Capabilities.ItemHandler.BLOCK, PORT.below(), null)
            .insertItem(0, PackageItem.containing("Elsewhere"), false);
        ticksUntil(() -> jebColour(mc) != colour, 40);
        assertTinted(mc);

        GameFixture.setAddress(PORT, "dock");
        // A plain address clears the id to -1, and assertTinted then expects the colour for -1 on
        // every part.
        assertEquals(-1, assertTinted(mc));
    }

    @Test
    void aCeilingFrogportIsTurnedHalfATurnAboutXAndFacesItsChainWhileAFloorOneStaysAsPlaced() {
        Minecraft mc = GameFixture.start();
        BlockPos floor = new BlockPos(-3, 64, 0);
        BlockPos ceiling = new BlockPos(0, 65, 0);
        GameFixture.use(Items.STONE, ceiling.above(), Direction.UP);
        GameFixture.player().setPos(-1, 64, 4);
        GameFixture.use(AllBlocks.PACKAGE_FROGPORT.get(), floor, Direction.UP);
        GameFixture.use(AllBlocks.PACKAGE_FROGPORT.get(), ceiling.above(), Direction.DOWN);
        GameFixture.tick(1);

        // the floor body stands on its block's floor, upright; each ceiling part is the floor one turned about X
        Matrix4f floorBody = local(part(mc, floor, "body").pose, floor);
        // The bottom-centre point and the up vector map to themselves, so the floor body has
        // neither a turn nor a shift within its block.
        assertTrue(floorBody.transformPosition(new Vector3f(.5f, 0, .5f)).equals(new Vector3f(.5f, 0, .5f), 1e-5f));
        assertTrue(floorBody.transformDirection(new Vector3f(0, 1, 0)).equals(new Vector3f(0, 1, 0), 1e-5f));
        // Half a turn about the X axis through the block centre maps (x, y, z) to (x, 1 - y, 1 -
        // z); for example, the floor point (.5, 0, .5) goes to (.5, 1, .5).
        Matrix4f halfTurn = new Matrix4f().translation(.5f, .5f, .5f).rotateX((float) Math.PI).translate(-.5f, -.5f, -.5f);
        for (String part : List.of("body", "head", "tongue")) {
            // Both poses are moved to block-local space first, so the different world positions of
            // the two Frogports drop out of the comparison.
            Matrix4f turned = new Matrix4f(halfTurn).mul(local(part(mc, floor, part).pose, floor));
            assertTrue(turned.equals(local(part(mc, ceiling, part).pose, ceiling), 1e-5f), part);
        }

        // linked to a chain below, the ceiling Frogport's body turns toward it and its tongue points down
        GameFixture.use(AllBlocks.CHAIN_CONVEYOR.get(), new BlockPos(-2, 61, 2), Direction.UP);
        PacketDistributor.sendToServer(FrogportConnectionControlPayload.create(ceiling, FrogportConnectionAction.AUTO_CONNECT));
        GameFixture.tick(1);
        FrogportBlockEntity frogport = GameFixture.frogport(mc.level, ceiling);
        // Only the horizontal direction to the link target is kept and normalised; the body's -Z
        // axis must match it within 1e-4.
        Vec3 toChain = frogport.target.getExactTargetLocation(frogport, mc.level, ceiling)
            .subtract(Vec3.atCenterOf(ceiling)).multiply(1, 0, 1).normalize();
        Vector3f facing = part(mc, ceiling, "body").pose.transformDirection(new Vector3f(0, 0, -1));
        assertTrue(facing.equals(new Vector3f((float) toChain.x, 0, (float) toChain.z), 1e-4f), facing + " toward " + toChain);
        assertTrue(part(mc, ceiling, "tongue").pose.transformDirection(new Vector3f(0, 0, -1)).y < 0);
    }

    /** A floor Frogport at PORT, linked from its screen's Auto Link to a chain conveyor beside it. */
    private static void linkedFrogport() {
        GameFixture.use(AllBlocks.CHAIN_CONVEYOR.get(), CONVEYOR, Direction.UP);
        GameFixture.use(AllBlocks.PACKAGE_FROGPORT.get(), PORT, Direction.UP);
        // The player stands within reach of PORT, because the payload below is refused from too
        // far away.
        GameFixture.player().setPos(1.5, 64, 4);
        PacketDistributor.sendToServer(FrogportConnectionControlPayload.create(PORT, FrogportConnectionAction.AUTO_CONNECT));
        // The link must succeed with exactly this one message, or the tests that follow have no
        // fault or tint to look at.
        assertEquals(List.of("Linked to the nearest Chain Conveyor"), GameFixture.shownMessages());
    }

    private static void assertNoEyesAfterReopening(Minecraft mc) {
        // The state is checked as still FAULTED after reopening, so the empty map proves the
        // setting hid the eyes and not a healed link.
        mc.reopenWorld();
        GameFixture.tick(3);
        assertEquals(FrogportVisualState.FAULTED, visualState(mc));
        assertEquals(Map.of(), eyes());
    }

    private static Map<Object, Outline> eyes() {
        // Copies the outlines into a new map so that removeIf drops keys from the copy and not
        // from the Outliner.
        Map<Object, Outline> eyes = new HashMap<>(Outliner.getInstance().getOutlines());
        // Keeps only dead-eye keys for PORT; the trailing colon stops one position's prefix from
        // matching a longer packed value.
        eyes.keySet().removeIf(key -> !key.toString().startsWith("FrogportOverhaulDeadEye:" + PORT.asLong() + ":"));
        return eyes;
    }

    private static String key(int eye, int stroke) {
        return "FrogportOverhaulDeadEye:" + PORT.asLong() + ":" + eye + ":" + stroke;
    }

    /** Body, head and tongue carry the client Frogport's jeb_ colour (white without one); returns the colour. */
    private static int assertTinted(Minecraft mc) {
        int colour = jebColour(mc);
        for (String part : List.of("body", "head", "tongue")) {
            assertEquals(JebFrogportColors.rgb(colour), part(mc, PORT, part).color, part + " of colour " + colour);
        }
        return colour;
    }

    private static int jebColour(Minecraft mc) {
        return GameFixture.data(mc.level, PORT).frogportOverhaul$getJebColorId();
    }

    private static FrogportVisualState visualState(Minecraft mc) {
        return GameFixture.data(mc.level, PORT).frogportOverhaul$getVisualState();
    }

    /** A part of the Frogport's Flywheel visual on the client (Create keeps them in private fields). */
    private static TransformedInstance part(Minecraft mc, BlockPos pos, String name) {
        // Looks up the Flywheel visual of the client block entity at pos, then reads the named
        // field from it by reflection.
        Object visual = VisualizationManagerImpl.get(mc.level).visualOf(mc.level.getBlockEntity(pos));
        try {
            Field field = FrogportVisual.class.getDeclaredField(name);
            field.setAccessible(true);
            return (TransformedInstance) field.get(visual);
        } catch (ReflectiveOperationException exception) {
            // A missing or unreadable field becomes an AssertionError, so it shows up as a test
            // failure.
            throw new AssertionError(exception);
        }
    }

    private static Matrix4f local(Matrix4f pose, BlockPos pos) {
        // Multiplying by a translation of minus the block position on the left gives the pose in
        // block-local space; at PORT, for example, 64 comes off y.
        return new Matrix4f().translation(-pos.getX(), -pos.getY(), -pos.getZ()).mul(pose);
    }
}
