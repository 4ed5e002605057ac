/*
 * Rate-limits and writes info-level server log lines about Frogport connection failures, repair
 * rounds, entering the faulted state, restored connections and redstone override changes. Each
 * public event method builds its message and hands it to the shared private log method. That
 * method first checks the logging switch in the server config, then looks up a per-level map of
 * the last logged tick, keyed by position and event kind, so the same event at the same position
 * is written at most once per cooldown. The maps are held per ServerLevel and guarded by
 * synchronizing on the outer map; clear and clearAll drop this history for one level or for all
 * levels.
 */
package dev.thing451.frogportoverhaul.diagnostics;

import dev.thing451.frogportoverhaul.FrogportOverhaul;
import dev.thing451.frogportoverhaul.config.FrogportOverhaulConfig;
import dev.thing451.frogportoverhaul.connection.FrogportConnectionStatus;
import dev.thing451.frogportoverhaul.frogport.FrogportOperationMode;
import dev.thing451.frogportoverhaul.frogport.FrogportRedstoneAction;
import dev.thing451.frogportoverhaul.frogport.FrogportRepairAction;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Compact server logging for Connection Guardian decisions and redstone overrides.
 */
public final class FrogportStateLogger {
    /**
     * The outer map has weak keys, so a ServerLevel that is no longer referenced elsewhere can be
     * collected along with its history. The inner HashMaps are only touched while holding the
     * outer map's lock.
     */
    private static final Map<ServerLevel, Map<LogKey, Long>> LAST_LOG_TICKS = new WeakHashMap<>();

    private FrogportStateLogger() {
    }

    public static void failureConfirmed(ServerLevel level, BlockPos pos, FrogportConnectionStatus status) {
        log(
                level,
                pos,
                Event.FAILURE_CONFIRMED,
                "Connection Guardian confirmed {} for Frogport {} in {} (reason={})",
                status.state(),
                pos,
                level.dimension().location(),
                status.reason()
        );
    }

    /**
     * The round number appears only in the message and is not part of the rate-limit key, so a
     * failure in a later round shortly after an earlier one at the same position is suppressed by
     * the cooldown.
     */
    public static void repairRoundFailed(ServerLevel level, BlockPos pos, FrogportConnectionStatus status, int round) {
        log(
                level,
                pos,
                Event.REPAIR_ROUND_FAILED,
                "Connection Guardian repair round {} failed for Frogport {} in {} (state={}, reason={})",
                round,
                pos,
                level.dimension().location(),
                status.state(),
                status.reason()
        );
    }

    public static void enteredFaulted(ServerLevel level, BlockPos pos, FrogportConnectionStatus status) {
        log(
                level,
                pos,
                Event.ENTERED_FAULTED,
                "Frogport {} in {} entered faulted state after repair exhaustion (state={}, reason={})",
                pos,
                level.dimension().location(),
                status.state(),
                status.reason()
        );
    }

    public static void connectionRestored(ServerLevel level, BlockPos pos, FrogportRepairAction action) {
        log(
                level,
                pos,
                Event.CONNECTION_RESTORED,
                "Connection Guardian restored Frogport {} in {} ({})",
                pos,
                level.dimension().location(),
                action
        );
    }

    public static void redstoneOverrideChanged(
            ServerLevel level,
            BlockPos pos,
            boolean active,
            FrogportRedstoneAction action,
            FrogportOperationMode effectiveMode,
            int signal
    ) {
        // Activation and release use separate event kinds with separate cooldowns, so a release
        // right after an activation is still logged, but a repeated activation inside the cooldown
        // is not.
        if (active)
            log(
                    level,
                    pos,
                    Event.REDSTONE_OVERRIDE_ACTIVATED,
                    "Redstone override activated for Frogport {} in {}: action={}, effective={}, signal={}",
                    pos,
                    level.dimension().location(),
                    action,
                    effectiveMode,
                    signal
            );
        else
            log(
                    level,
                    pos,
                    Event.REDSTONE_OVERRIDE_RELEASED,
                    "Redstone override released for Frogport {} in {}: base mode restored to {}, signal={}",
                    pos,
                    level.dimension().location(),
                    effectiveMode,
                    signal
            );
    }

    /**
     * Only ServerLevel instances ever get entries, so any other level returns early with nothing
     * to remove.
     */
    public static void clear(Level level) {
        if (!(level instanceof ServerLevel serverLevel))
            return;

        synchronized (LAST_LOG_TICKS) {
            LAST_LOG_TICKS.remove(serverLevel);
        }
    }

    public static void clearAll() {
        synchronized (LAST_LOG_TICKS) {
            LAST_LOG_TICKS.clear();
        }
    }

    private static void log(ServerLevel level, BlockPos pos, Event event, String message, Object... arguments) {
        if (!FrogportOverhaulConfig.SERVER.stateChangeLoggingEnabled.get())
            return;

        long now = level.getGameTime();
        // The cooldown in seconds is converted to ticks at 20 per second, so 30 seconds becomes
        // 600 ticks; a value of zero or less turns off suppression, but the tick is still
        // recorded.
        long cooldownTicks = FrogportOverhaulConfig.SERVER.stateChangeLogCooldownSeconds.get() * 20L;
        // An immutable copy is used so that a mutable position the caller later moves cannot
        // change the key's hash while it sits in the map.
        LogKey key = new LogKey(pos.immutable(), event);
        synchronized (LAST_LOG_TICKS) {
            Map<LogKey, Long> levelLogs = LAST_LOG_TICKS.computeIfAbsent(level, ignored -> new HashMap<>());
            // Far in the past, yet small enough that now - previous cannot overflow
            long previous = levelLogs.getOrDefault(key, -4611686018427387904L);
            // For example, with a last log at tick 1000 and a 600-tick cooldown, a call at tick
            // 1500 gives 500 < 600 and is skipped, and one at 1600 is logged; skipped calls do not
            // update the stored tick, so the window counts from the last line written.
            if (cooldownTicks > 0L && now - previous < cooldownTicks)
                return;
            levelLogs.put(key, now);
            // Pruning runs only once more than 4096 keys exist and drops entries older than four
            // cooldowns or 1200 ticks, whichever is longer: with a cooldown of 600 at tick 10000,
            // entries before tick 7600 go; the map can stay above 4096 if all its entries are
            // recent.
            if (levelLogs.size() > 4096) {
                long expiration = now - Math.max(cooldownTicks * 4L, 1200L);
                levelLogs.entrySet().removeIf(entry -> entry.getValue() < expiration);
            }
        }

        // The log call sits outside the synchronized block, so message formatting and output do
        // not hold the lock; the {} placeholders are filled from the arguments in order.
        FrogportOverhaul.LOGGER.info(message, arguments);
    }

    private enum Event {
        FAILURE_CONFIRMED,
        REPAIR_ROUND_FAILED,
        ENTERED_FAULTED,
        CONNECTION_RESTORED,
        REDSTONE_OVERRIDE_ACTIVATED,
        REDSTONE_OVERRIDE_RELEASED
    }

    /**
     * Record equality on position and event kind is what makes this usable as the per-level map
     * key.
     */
    private record LogKey(BlockPos pos, Event event) {
    }
}
