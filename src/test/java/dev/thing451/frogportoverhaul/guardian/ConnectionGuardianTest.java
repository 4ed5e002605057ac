/*
 * Checks the mod's Connection Guardian in a live integrated game: a Frogport linked to a point on
 * a chain span between conveyors A and B, a third conveyor C nearby, and server config lines that
 * enable the Guardian and shorten its intervals or set its limits. Tests cut and rejoin the chain,
 * unload chunks, flip a lever or break blocks, then wait in ticks for the Frogport's failure
 * count, repair rounds, repair action and visual state. The status command's text and the captured
 * server log are checked alongside. Each test starts a fresh game, and buildLinkedFrogport must
 * run after that start.
 */
package dev.thing451.frogportoverhaul.guardian;

import static dev.thing451.frogportoverhaul.game.GameFixture.chain;
import static dev.thing451.frogportoverhaul.game.GameFixture.data;
import static dev.thing451.frogportoverhaul.game.GameFixture.frogport;
import static dev.thing451.frogportoverhaul.game.GameFixture.ticksUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlockEntity;
import com.simibubi.create.content.logistics.packagePort.PackagePortTarget.ChainConveyorFrogportTarget;

import dev.thing451.frogportoverhaul.frogport.FrogportOperationMode;
import dev.thing451.frogportoverhaul.frogport.FrogportRedstoneAction;
import dev.thing451.frogportoverhaul.frogport.FrogportRepairAction;
import dev.thing451.frogportoverhaul.frogport.FrogportVisualState;
import dev.thing451.frogportoverhaul.game.GameFixture;
import dev.thing451.frogportoverhaul.network.SetFrogportCapacityPayload;
import dev.thing451.frogportoverhaul.network.SetFrogportModePayload;
import dev.thing451.frogportoverhaul.network.SetFrogportRedstoneActionPayload;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class ConnectionGuardianTest {
    /**
     * Without this line the Guardian stays off, as the third test shows first.
     */
    private static final String ON = "guardian.connectionManagementEnabled=true";
    // the budget is wall-clock time: the largest keeps a busy machine from deferring timed checks
    private static final String BUDGET = "guardian.performance.processingBudgetMicros=10000";
    /**
     * Healthy Frogports are polled every 5 s (100 ticks); with no jitter the poll times are steady
     * enough for tick-bounded waits.
     */
    private static final String POLL = "guardian.intervals.healthyCheckIntervalSeconds=5";
    private static final String NO_JITTER = "guardian.intervals.healthyCheckJitterSeconds=0";
    /**
     * The Frogport under test, two blocks below the span.
     */
    private static final BlockPos FROGPORT = new BlockPos(0, 64, 0);
    // A (chunk -1) and B are chained; the saved point is 2 blocks along from A. C's loop is in reach too.
    private static final BlockPos A = new BlockPos(-3, 66, 0);
    private static final BlockPos B = new BlockPos(3, 66, 0);
    private static final BlockPos C = new BlockPos(0, 66, 3);
    /**
     * Targets are compared with this point to within 1e-4, a squared distance below 1e-8.
     */
    private static final Vec3 SAVED_POINT = new Vec3(0.5, 66.5, 0.5);

    @Test
    void guardianRestoresExactlyTheSavedPointAndFaultsWhileTheChainStaysGone() {
        GameFixture.start(ON, BUDGET, POLL, NO_JITTER, "guardian.intervals.automaticReconnectDelaySeconds=10",
            "guardian.intervals.firstRepairRetrySeconds=15", "guardian.intervals.secondRepairRetrySeconds=20",
            "guardian.intervals.faultedRetryIntervalSeconds=10", "diagnostics.stateChangeLoggingEnabled=true");
        buildLinkedFrogport();
        GameFixture.tick(20);
        // After 20 ticks the picked point has been stored as the intended connection.
        assertTrue(data(FROGPORT).frogportOverhaul$getIntendedConnection().exactTarget().distanceToSqr(SAVED_POINT) < 1e-8);

        List<String> log = logged(() -> {
            // Chains used on A and B again take the span down; three counted failures come before
            // repair starts.
            chain(A, B);
            ticksUntil(() -> failures() == 3, 260);
            assertEquals(FrogportRepairAction.CONFIRMING_FAILURE, data(FROGPORT).frogportOverhaul$getRepairAction());
            assertEquals(FrogportVisualState.REPAIRING, visual());
            // after automaticReconnectDelay, then first/secondRepairRetry (+20 ticks for a deferred search)
            assertBetween(200, ticksUntil(() -> rounds() == 1, 300), 245);
            assertBetween(300, ticksUntil(() -> rounds() == 2, 400), 345);
            assertBetween(400, ticksUntil(() -> rounds() == 3, 500), 445);
            // After the third failed round it is FAULTED, yet its target still points at A and C's
            // loop, though in reach, was never taken.
            assertEquals(FrogportVisualState.FAULTED, visual());
            assertTrue(status().contains("States: 1 faulted; 0 capacity-limited"), status().toString());
            assertEquals(A.subtract(FROGPORT), ((ChainConveyorFrogportTarget) frogport(FROGPORT).target).relativePos);
            assertTrue(conveyor(C).loopPorts.isEmpty());

            // Rejoining the chain brings it back to NORMAL within 260 ticks (13 s).
            chain(A, B);
            ticksUntil(() -> visual() == FrogportVisualState.NORMAL, 260);
        });
        // The restored target resolves to the saved point again, and A lists the Frogport as a
        // travel port at chain position 2.0.
        Vec3 point = frogport(FROGPORT).target.getExactTargetLocation(frogport(FROGPORT), GameFixture.level(), FROGPORT);
        assertTrue(point.distanceToSqr(SAVED_POINT) < 1e-8, point.toString());
        assertEquals(2.0f, conveyor(A).travelPorts.get(FROGPORT.subtract(A)).chainPosition());
        // The repair round numbers are pulled from their log lines by the regex; each other
        // transition appears once in the capture.
        assertEquals(1, count(log, "Connection Guardian confirmed"));
        // stateChangeLogCooldownSeconds (30): round 2 came 15 s after round 1 and is not logged, round 3 (35 s) is
        assertEquals(List.of("1", "3"), log.stream().filter(line -> line.contains("repair round"))
            .map(line -> line.replaceAll(".*repair round (\\d+).*", "$1")).toList());
        assertEquals(1, count(log, "entered faulted state"));
        assertEquals(1, count(log, "Connection Guardian restored Frogport"));

        // past the 30 s log cooldown, the chain is rebuilt onto another conveyor whose span holds the saved point
        BlockPos further = new BlockPos(9, 66, 0);
        GameFixture.use(AllBlocks.CHAIN_CONVEYOR.get(), further, Direction.UP);
        // The placement and wait run outside any capture, so none of their output is counted.
        GameFixture.tick(600);
        List<String> rebuilt = logged(() -> {
            // Within one capture the A to B span is cut and an A to further span made; the
            // Frogport counts as reconnected to the same conveyor A, its target's connection now
            // pointing at further.
            chain(A, B);
            chain(A, further);
            ticksUntil(() -> data(FROGPORT).frogportOverhaul$getRepairAction() == FrogportRepairAction.RECONNECTED_SAME_CONVEYOR, 600);
        });
        assertEquals(FrogportVisualState.NORMAL, visual());
        assertEquals(further.subtract(A), ((ChainConveyorFrogportTarget) frogport(FROGPORT).target).connection);
        assertEquals(1, count(rebuilt, "Connection Guardian restored Frogport"));
    }

    @Test
    void statusCountsTheTrackedAndLoadedFrogports() {
        GameFixture.start(ON);
        // At x 20 the second Frogport is in another chunk than FROGPORT, so unloading it leaves
        // the first loaded.
        BlockPos second = new BlockPos(20, 64, 0);
        GameFixture.use(AllBlocks.PACKAGE_FROGPORT.get(), FROGPORT, Direction.UP);
        GameFixture.use(AllBlocks.PACKAGE_FROGPORT.get(), second, Direction.UP);
        GameFixture.player().setPos(20.5, 64, 3);
        // Mode and capacity are set through client-to-server payloads, handled within the 10 ticks
        // that follow.
        PacketDistributor.sendToServer(SetFrogportModePayload.create(second, FrogportOperationMode.SEND_ONLY));
        PacketDistributor.sendToServer(SetFrogportCapacityPayload.create(second, 9));
        GameFixture.tick(10);
        // With capacity 9 set, one Frogport counts as capacity-limited.
        assertStatus("Frogports: 2 loaded / 2 tracked", "Modes: 1 both, 1 send only, 0 receive only, 0 disabled",
            "States: 0 faulted; 1 capacity-limited", "Package slots: 0 occupied / 27 usable");

        // Unloading a chunk drops its Frogport from both counts; loading it again brings back its
        // mode and limit, and breaking a Frogport removes it from both.
        GameFixture.level().unloadChunk(new ChunkPos(second));
        assertStatus("Frogports: 1 loaded / 1 tracked", "Modes: 1 both, 0 send only");
        GameFixture.level().loadChunk(new ChunkPos(second));
        assertStatus("Frogports: 2 loaded / 2 tracked", "Modes: 1 both, 1 send only", "1 capacity-limited");
        GameFixture.player().destroyBlock(FROGPORT);
        assertStatus("Frogports: 1 loaded / 1 tracked", "Modes: 0 both, 1 send only");
    }

    @Test
    void checksKeepToTheirLimitsAndWaitForUnloadedChunksAndRedstone() {
        GameFixture.start();
        buildLinkedFrogport();
        GameFixture.tick(40);
        // With the Guardian off, the last check tick is still 0 after 40 ticks.
        assertEquals(0, data(FROGPORT).frogportOverhaul$getLastCheckTick(), "the Guardian is off: nothing is checked");

        GameFixture.start(ON, BUDGET, POLL, NO_JITTER, "guardian.performance.connectionChecksPerTick=2");
        buildLinkedFrogport();
        // Five Frogports in all: the linked one and four more at z -1 to -4.
        for (int z = 1; z <= 4; z++) {
            GameFixture.use(AllBlocks.PACKAGE_FROGPORT.get(), FROGPORT.offset(0, 0, -z), Direction.UP);
        }
        int checks = 0;
        // Each tick's status line gives the checks made in it; across 20 ticks, well short of a
        // 100-tick poll, the counts stay within 2 and add up to 5.
        for (int tick = 0; tick < 20; tick++) {
            GameFixture.tick(1);
            String line = status().stream().filter(text -> text.startsWith("Last tick: ")).findFirst().orElseThrow();
            // The regex keeps only the number after the label.
            int last = Integer.parseInt(line.replaceAll("Last tick: (\\d+) checks.*", "$1"));
            assertTrue(last <= 2, "connectionChecksPerTick is 2, a tick made " + last);
            checks += last;
        }
        assertEquals(5, checks, "each placed Frogport is checked once");

        // a conveyor broken by a player wakes the Frogports near it, before the next 5 s poll
        GameFixture.tick(20);
        GameFixture.player().destroyBlock(C);
        // Game time when C broke; the Frogport must be checked 2 to 5 ticks later.
        int broken = (int) GameFixture.level().getGameTime();
        GameFixture.tick(5);
        assertBetween(broken + 2, (int) data(FROGPORT).frogportOverhaul$getLastCheckTick(), broken + 5);

        // with its target's chunk unloaded it waits, counting no failure, until the chunk loads
        GameFixture.level().unloadChunk(new ChunkPos(A));
        // 110 ticks is one 5 s poll plus a margin.
        ticksUntil(() -> visual() == FrogportVisualState.WAITING_FOR_CHUNK, 110);
        // Two more polls pass without a counted failure; once the chunk loads, NORMAL comes within
        // 15 ticks.
        GameFixture.tick(200);
        assertEquals(0, failures());
        GameFixture.level().loadChunk(new ChunkPos(A));
        assertTrue(ticksUntil(() -> visual() == FrogportVisualState.NORMAL, 30) <= 15);

        // disabled by redstone it is not checked: the cut chain is noticed once the power goes
        GameFixture.use(Blocks.STONE, FROGPORT.offset(1, -1, 0), Direction.UP);
        GameFixture.use(Items.LEVER, FROGPORT.offset(1, -1, 0), Direction.UP);
        PacketDistributor.sendToServer(SetFrogportRedstoneActionPayload.create(FROGPORT, FrogportRedstoneAction.DISABLED));
        // An empty-handed use flips the lever: the first flip powers the Frogport, now set to be
        // disabled by redstone, and the second removes the power.
        GameFixture.use(Items.AIR, FROGPORT.offset(1, 0, 0), Direction.UP);
        chain(A, B);
        GameFixture.tick(150);
        assertEquals(0, failures());
        GameFixture.use(Items.AIR, FROGPORT.offset(1, 0, 0), Direction.UP);
        // The cut made while powered is counted within 6 ticks of the power going.
        assertTrue(ticksUntil(() -> failures() == 1, 10) <= 6);
    }

    @Test
    void joiningOrCuttingAChainWakesTheFrogportsOnIt() {
        // No POLL line here, so the 3-tick bounds rest on the chain change itself waking the
        // Frogport.
        GameFixture.start(ON, BUDGET);
        buildLinkedFrogport();
        GameFixture.tick(20);
        chain(A, B);
        assertTrue(ticksUntil(() -> failures() == 1, 600) <= 3);
        chain(A, B);
        // Rejoining the span is answered within 3 ticks with the RE_REGISTERED repair action.
        assertTrue(ticksUntil(() -> data(FROGPORT).frogportOverhaul$getRepairAction() == FrogportRepairAction.RE_REGISTERED, 600) <= 3);
    }

    /**
     * Places the three conveyors with the player at (0.5, 64, -3), joins A and B, and places the
     * Frogport against the picked point, then runs one tick.
     */
    private static void buildLinkedFrogport() {
        GameFixture.player().setPos(0.5, 64, -3);
        for (BlockPos conveyor : new BlockPos[] {A, B, C}) {
            GameFixture.use(AllBlocks.CHAIN_CONVEYOR.get(), conveyor, Direction.UP);
        }
        chain(A, B);
        // the player picks the span point with a Frogport in hand, then places it: the point becomes its target
        GameFixture.pickChainPoint(SAVED_POINT);
        GameFixture.use(AllBlocks.PACKAGE_FROGPORT.get(), FROGPORT, Direction.UP);
        GameFixture.tick(1);
    }

    /** The server log (slf4j-simple writes to System.err) while running. */
    private static List<String> logged(Runnable running) {
        // The finally block restores the original stream even when an assertion inside fails; the
        // autoflush stream writes each logged line into the buffer as it comes.
        PrintStream original = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            running.run();
        } finally {
            System.setErr(original);
        }
        return out.toString().lines().toList();
    }

    /**
     * Matches the text anywhere in a line, not whole lines.
     */
    private static long count(List<String> lines, String text) {
        return lines.stream().filter(line -> line.contains(text)).count();
    }

    /**
     * Both bounds are inclusive.
     */
    private static void assertBetween(int low, int value, int high) {
        assertTrue(value >= low && value <= high, value + " not in [" + low + ", " + high + "]");
    }

    private static List<String> status() {
        return GameFixture.console("frogportreworked guardian status");
    }

    /**
     * The lines are joined so a part can be found anywhere in the report; a failure prints the
     * whole report.
     */
    private static void assertStatus(String... parts) {
        String status = String.join("\n", status());
        for (String part : parts) {
            assertTrue(status.contains(part), part + " not in\n" + status);
        }
    }

    /**
     * visual, failures and rounds all read the mod's data on the server's Frogport at FROGPORT.
     */
    private static FrogportVisualState visual() {
        return data(FROGPORT).frogportOverhaul$getVisualState();
    }

    private static int failures() {
        return data(FROGPORT).frogportOverhaul$getFailureCount();
    }

    private static int rounds() {
        return data(FROGPORT).frogportOverhaul$getFailedRepairRounds();
    }

    private static ChainConveyorBlockEntity conveyor(BlockPos pos) {
        return (ChainConveyorBlockEntity) GameFixture.level().getBlockEntity(pos);
    }
}
