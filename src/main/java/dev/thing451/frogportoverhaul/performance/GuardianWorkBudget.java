/*
 * Rations work per server and per tick for connection checks, repair searches and network scans,
 * with both a count cap for each kind and a wall-clock deadline. Every acquire call and hasTime go
 * through current(), which starts a fresh TickBudget on the first call in a new server tick and
 * archives the old one. Callers ask before each unit of work and skip it on false, while
 * snapshot() reads the state for diagnostics without starting a tick.
 */
package dev.thing451.frogportoverhaul.performance;

import dev.thing451.frogportoverhaul.config.FrogportOverhaulConfig;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class GuardianWorkBudget {
    /**
     * Weak keys, so a discarded server is not kept reachable through this map; its monitor also
     * guards LAST_SNAPSHOTS.
     */
    private static final Map<MinecraftServer, TickBudget> BUDGETS = new WeakHashMap<>();
    /**
     * Snapshot of each server's budget as it stood when current() replaced it.
     */
    private static final Map<MinecraftServer, BudgetSnapshot> LAST_SNAPSHOTS = new WeakHashMap<>();

    private GuardianWorkBudget() {
    }

    /**
     * Grants one check if time remains and this tick's count is under the cap. With a cap of 4,
     * the fifth call in a tick returns false and does not increment. The cap is reread on every
     * call.
     */
    public static boolean tryAcquireConnectionCheck(ServerLevel level) {
        synchronized (BUDGETS) {
            TickBudget budget = current(level.getServer());
            // hasTime() runs first and stamps the time, so even a refused call extends the
            // measured elapsed time.
            if (!budget.hasTime() || budget.connectionChecks >= FrogportOverhaulConfig.SERVER.connectionChecksPerTick.get()) {
                return false;
            }
            budget.connectionChecks++;
            return true;
        }
    }

    public static boolean tryAcquireRepairSearch(ServerLevel level) {
        synchronized (BUDGETS) {
            TickBudget budget = current(level.getServer());
            if (!budget.hasTime() || budget.repairSearches >= FrogportOverhaulConfig.SERVER.repairSearchesPerTick.get()) {
                return false;
            }
            budget.repairSearches++;
            return true;
        }
    }

    public static boolean tryAcquireNetworkScan(ServerLevel level) {
        synchronized (BUDGETS) {
            TickBudget budget = current(level.getServer());
            if (!budget.hasTime() || budget.networkScans >= FrogportOverhaulConfig.SERVER.networkScansPerTick.get()) {
                return false;
            }
            budget.networkScans++;
            return true;
        }
    }

    /**
     * Tells whether the deadline has passed without using up any count, though it can still start
     * a new tick's budget.
     */
    public static boolean hasTime(ServerLevel level) {
        synchronized (BUDGETS) {
            return current(level.getServer()).hasTime();
        }
    }

    /**
     * Unlike current(), this never starts a new budget, so ageTicks shows how many ticks ago work
     * was last budgeted.
     */
    public static BudgetSnapshot snapshot(MinecraftServer server) {
        synchronized (BUDGETS) {
            TickBudget current = BUDGETS.get(server);
            int serverTick = server.getTickCount();
            if (current != null && current.tick == serverTick) {
                return current.snapshot(serverTick);
            }
            // No work this tick yet: report the last finished tick's budget, aged to now
            if (current != null) {
                return current.snapshot(serverTick);
            }
            BudgetSnapshot last = LAST_SNAPSHOTS.get(server);
            if (last != null) {
                return last.withAge(Math.max(0, serverTick - last.tick()));
            }
            return BudgetSnapshot.empty(serverTick);
        }
    }

    public static void clearAll() {
        synchronized (BUDGETS) {
            BUDGETS.clear();
            LAST_SNAPSHOTS.clear();
        }
    }

    /**
     * The deadline clock starts at the first call in a tick, not at the start of the server tick.
     */
    private static TickBudget current(MinecraftServer server) {
        int tick = server.getTickCount();
        TickBudget existing = BUDGETS.get(server);
        if (existing != null && existing.tick == tick) {
            return existing;
        }
        if (existing != null) {
            LAST_SNAPSHOTS.put(server, existing.snapshot(tick));
        }
        // The time budget is fixed for the whole tick, so a config change applies from the next
        // tick's first call.
        long micros = FrogportOverhaulConfig.SERVER.processingBudgetMicros.get();
        TickBudget replacement = new TickBudget(tick, System.nanoTime(), micros);
        BUDGETS.put(server, replacement);
        return replacement;
    }

    /**
     * Immutable copy of one tick's counters and timing, where ageTicks counts the server ticks
     * since then.
     */
    public record BudgetSnapshot(
            int tick,
            int ageTicks,
            int connectionChecks,
            int repairSearches,
            int networkScans,
            long elapsedMicros,
            long budgetMicros,
            boolean deadlineExceeded
    ) {
        private static BudgetSnapshot empty(int tick) {
            return new BudgetSnapshot(
                    tick,
                    0,
                    0,
                    0,
                    0,
                    0L,
                    FrogportOverhaulConfig.SERVER.processingBudgetMicros.get(),
                    false
            );
        }

        private BudgetSnapshot withAge(int ageTicks) {
            return new BudgetSnapshot(
                    tick,
                    ageTicks,
                    connectionChecks,
                    repairSearches,
                    networkScans,
                    elapsedMicros,
                    budgetMicros,
                    deadlineExceeded);
        }
    }

    private static final class TickBudget {
        private final int tick;
        private final long startNanos;
        private final long deadlineNanos;
        private final long budgetMicros;
        private long lastTouchNanos;
        private int connectionChecks;
        private int repairSearches;
        private int networkScans;

        private TickBudget(int tick, long startNanos, long budgetMicros) {
            this.tick = tick;
            this.startNanos = startNanos;
            this.budgetMicros = budgetMicros;
            // Microseconds to nanoseconds: a 500 microsecond budget puts the deadline 500,000 ns
            // after the first call.
            this.deadlineNanos = startNanos + budgetMicros * 1_000L;
            this.lastTouchNanos = startNanos;
        }

        private boolean hasTime() {
            lastTouchNanos = System.nanoTime();
            return lastTouchNanos < deadlineNanos;
        }

        private BudgetSnapshot snapshot(int serverTick) {
            // Elapsed time runs to the last hasTime() call, not to now. A last touch 620,000 ns
            // after start gives 620 elapsed micros, and against a 500 micro budget
            // deadlineExceeded is true.
            long measuredEnd = Math.max(startNanos, lastTouchNanos);
            return new BudgetSnapshot(
                    tick,
                    Math.max(0, serverTick - tick),
                    connectionChecks,
                    repairSearches,
                    networkScans,
                    Math.max(0L, measuredEnd - startNanos) / 1_000L,
                    budgetMicros,
                    measuredEnd >= deadlineNanos);
        }
    }
}
