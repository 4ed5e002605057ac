/*
 * Runs one guardian check on a Frogport, repairs its link when it can, and decides when the next
 * check should happen. checkAndRepair inspects health and then picks one outcome. A healthy port
 * clears its counters. An unloaded target waits for its chunk. A missing registration is
 * registered again. A broken or emptied link counts up to FAILURE_CONFIRMATIONS, waits out a
 * scheduled reconnect delay, then spends the level's shared search budget trying to reconnect to
 * the saved conveyor. Failed rounds climb toward FAULTED with longer retry intervals, and every
 * state change goes through updateData, which persists it on the block entity's
 * FrogportOverhaulData and logs transitions.
 */
package dev.thing451.frogportoverhaul.connection;

import com.simibubi.create.content.logistics.packagePort.PackagePortTarget;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import dev.thing451.frogportoverhaul.config.FrogportOverhaulConfig;
import dev.thing451.frogportoverhaul.diagnostics.FrogportStateLogger;
import dev.thing451.frogportoverhaul.frogport.FrogportHealth;
import dev.thing451.frogportoverhaul.frogport.FrogportIntendedConnection;
import dev.thing451.frogportoverhaul.frogport.FrogportLinkOrigin;
import dev.thing451.frogportoverhaul.frogport.FrogportOverhaulData;
import dev.thing451.frogportoverhaul.frogport.FrogportRepairAction;
import dev.thing451.frogportoverhaul.frogport.FrogportTargetGeometry;
import dev.thing451.frogportoverhaul.frogport.FrogportVisualState;
import dev.thing451.frogportoverhaul.performance.GuardianWorkBudget;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class FrogportRepairService {
    /**
     * Consecutive unhealthy checks needed before a failure counts as confirmed; the stored failure
     * count is capped at this value.
     */
    public static final int FAILURE_CONFIRMATIONS = 3;
    /**
     * Failed repair rounds at which the visual state becomes FAULTED; the stored round count never
     * rises above this.
     */
    public static final int FAILED_REPAIR_ROUNDS_TO_FAULT = 3;

    /**
     * One second at 20 ticks per second; used when the per-level search budget refuses a search,
     * so the port retries soon without doing the expensive work now.
     */
    private static final int DEFERRED_EXPENSIVE_WORK_TICKS = 20;

    private FrogportRepairService() {
    }

    /**
     * Branches are tried in order (guardian off, redstone pause, healthy, unloaded target,
     * registration repair, unconfigured, generic failure), and each one returns its own delay.
     * When the block entity lacks overhaul data, updateData and scheduleReconnectAttempt do
     * nothing, so checks still run but record no state.
     */
    public static RepairCheckResult checkAndRepair(ServerLevel level, FrogportBlockEntity frogport) {
        // Null when the block entity does not implement FrogportOverhaulData; every helper below
        // accepts a null data and skips its writes.
        FrogportOverhaulData data = frogport instanceof FrogportOverhaulData overhaulData ? overhaulData : null;
        FrogportConnectionMemory.captureCurrentTarget(level, frogport);

        if (!FrogportOverhaulConfig.guardianEnabled()) {
            // With the guardian off, this only reports health and rechecks after 20 * 60 = 1200
            // ticks, one minute; nothing is repaired or written through updateData.
            return new RepairCheckResult(FrogportConnectionInspector.inspectServer(level, frogport), 20 * 60);
        }

        // The null check also protects pauseGuardianForRedstone, which uses data without checking
        // it.
        if (data != null && data.frogportOverhaul$isRedstoneDisabled()) {
            return pauseGuardianForRedstone(level, frogport, data);
        }

        // Runs before inspection so a link that existed before tracking began is labelled before
        // any repair uses the link origin.
        initializeOriginIfNeeded(frogport, data);

        FrogportHealth health = FrogportConnectionInspector.inspectServer(level, frogport);
        if (health == FrogportHealth.HEALTHY) {
            clearReconnectDelay(data);
            captureLastKnownTarget(level, frogport, data);
            updateData(
                frogport,
                data,
                FrogportHealth.HEALTHY,
                FrogportRepairAction.NONE,
                0,
                0,
                FrogportVisualState.NORMAL,
                false
            );
            return new RepairCheckResult(FrogportHealth.HEALTHY, healthyDelayTicks(level, frogport.getBlockPos()));
        }

        // Seeds the intended connection and last-known target from the current link before any
        // unhealthy branch, so a later repair still has a saved conveyor after the live target is
        // gone.
        ensureLastKnownFallback(level, frogport, data);

        if (health == FrogportHealth.TARGET_UNLOADED) {
            // The failure count is reset to 0 while repair rounds are kept, so time spent waiting
            // on an unloaded chunk never counts toward confirming a failure.
            updateData(
                frogport,
                data,
                health,
                FrogportRepairAction.WAITING_FOR_CHUNK,
                0,
                currentRepairRounds(data),
                FrogportVisualState.WAITING_FOR_CHUNK,
                false
            );
            return new RepairCheckResult(health, secondsToTicks(FrogportOverhaulConfig.SERVER.waitingChunkCheckIntervalSeconds.get()));
        }

        // If re-registration fails, health stays REGISTRATION_MISSING, so control skips the
        // unconfigured branch and falls through to the generic failure counting below.
        if (health == FrogportHealth.REGISTRATION_MISSING && FrogportConnectionInspector.repairRegistration(level, frogport)) {
            clearReconnectDelay(data);
            captureLastKnownTarget(level, frogport, data);
            updateData(
                frogport,
                data,
                FrogportHealth.HEALTHY,
                FrogportRepairAction.RE_REGISTERED,
                0,
                0,
                FrogportVisualState.NORMAL,
                true
            );
            return new RepairCheckResult(FrogportHealth.HEALTHY, healthyDelayTicks(level, frogport.getBlockPos()));
        }

        // An unconfigured port with no saved intended connection is treated as deliberately
        // unlinked: nothing is repaired and the visual state stays NORMAL.
        if (health == FrogportHealth.UNCONFIGURED) {
            boolean hasSavedExactTarget = data != null && data.frogportOverhaul$hasIntendedConnection();
            if (!hasSavedExactTarget) {
                clearReconnectDelay(data);
                updateData(frogport, data, health, FrogportRepairAction.NONE, 0, 0, FrogportVisualState.NORMAL, false);
                return new RepairCheckResult(health, secondsToTicks(FrogportOverhaulConfig.SERVER.unconfiguredCheckIntervalSeconds.get()));
            }

            // Unconfigured ports skip failure confirmation and go straight to the reconnect delay;
            // while that delay is pending, the check just waits out the remaining ticks.
            int remainingDelay = reconnectDelayRemainingTicks(level, data);
            if (remainingDelay > 0) {
                return new RepairCheckResult(health, remainingDelay);
            }

            // A stored tick of 0 or less means no delay is scheduled, because clearReconnectDelay
            // writes 0. The first pass therefore only schedules a delay and reports
            // CONFIRMING_FAILURE, and the search happens on a later check.
            if (data.frogportOverhaul$getNextReconnectAttemptTick() <= 0L) {
                int delayTicks = automaticReconnectDelayTicks();
                scheduleReconnectAttempt(level, data, delayTicks);
                updateData(
                    frogport,
                    data,
                    health,
                    FrogportRepairAction.CONFIRMING_FAILURE,
                    FAILURE_CONFIRMATIONS,
                    currentRepairRounds(data),
                    FrogportVisualState.REPAIRING,
                    false
                );
                return new RepairCheckResult(health, delayTicks);
            }

            // SEARCHING is recorded before the budget check, so a deferred search still shows as
            // in progress.
            updateData(frogport, data, health, FrogportRepairAction.SEARCHING, FAILURE_CONFIRMATIONS, currentRepairRounds(data), FrogportVisualState.REPAIRING, false);
            if (!GuardianWorkBudget.tryAcquireRepairSearch(level)) {
                return new RepairCheckResult(health, DEFERRED_EXPENSIVE_WORK_TICKS);
            }
            if (attemptTargetRepair(level, frogport, data, health)) {
                captureLastKnownTarget(level, frogport, data);
                // The stored repair action is reused instead of naming one here, so whatever
                // action the successful install left on data is the one that gets logged.
                updateData(
                    frogport,
                    data,
                    FrogportHealth.HEALTHY,
                    data.frogportOverhaul$getRepairAction(),
                    0,
                    0,
                    FrogportVisualState.NORMAL,
                    true
                );
                return new RepairCheckResult(FrogportHealth.HEALTHY, healthyDelayTicks(level, frogport.getBlockPos()));
            }

            return failedRepairRound(level, frogport, data, health);
        }

        // Worked trace: stored counts 0, 1 and 2 become 1, 2 and 3. The first two return after
        // failureCheckIntervalSeconds. At 3, previous is 2, so a reconnect delay is scheduled. On
        // the next check previous is 3, so the code waits out that delay and then searches. With
        // null data both values are 3, so a search is tried at once.
        int previousFailureCount = data == null ? FAILURE_CONFIRMATIONS : data.frogportOverhaul$getFailureCount();
        int failureCount = data == null ? FAILURE_CONFIRMATIONS : Math.min(FAILURE_CONFIRMATIONS, data.frogportOverhaul$getFailureCount() + 1);
        if (failureCount < FAILURE_CONFIRMATIONS) {
            updateData(
                frogport,
                data,
                health,
                FrogportRepairAction.CONFIRMING_FAILURE,
                failureCount,
                currentRepairRounds(data),
                FrogportVisualState.REPAIRING,
                false
            );
            return new RepairCheckResult(health, secondsToTicks(FrogportOverhaulConfig.SERVER.failureCheckIntervalSeconds.get()));
        }

        if (previousFailureCount < FAILURE_CONFIRMATIONS) {
            int delayTicks = automaticReconnectDelayTicks();
            scheduleReconnectAttempt(level, data, delayTicks);
            updateData(
                frogport,
                data,
                health,
                FrogportRepairAction.CONFIRMING_FAILURE,
                failureCount,
                currentRepairRounds(data),
                FrogportVisualState.REPAIRING,
                false
            );
            return new RepairCheckResult(health, delayTicks);
        }

        int remainingDelay = reconnectDelayRemainingTicks(level, data);
        if (remainingDelay > 0) {
            return new RepairCheckResult(health, remainingDelay);
        }

        // Reached when the failure is already confirmed but no delay is stored, for example after
        // it was cleared; this schedules one without touching the recorded state.
        if (data != null && data.frogportOverhaul$getNextReconnectAttemptTick() <= 0L) {
            int delayTicks = automaticReconnectDelayTicks();
            scheduleReconnectAttempt(level, data, delayTicks);
            return new RepairCheckResult(health, delayTicks);
        }

        updateData(frogport, data, health, FrogportRepairAction.SEARCHING, failureCount, currentRepairRounds(data), FrogportVisualState.REPAIRING, false);
        if (!GuardianWorkBudget.tryAcquireRepairSearch(level)) {
            return new RepairCheckResult(health, DEFERRED_EXPENSIVE_WORK_TICKS);
        }
        if (attemptTargetRepair(level, frogport, data, health)) {
            captureLastKnownTarget(level, frogport, data);
            updateData(
                frogport,
                data,
                FrogportHealth.HEALTHY,
                data == null ? FrogportRepairAction.NONE : data.frogportOverhaul$getRepairAction(),
                0,
                0,
                FrogportVisualState.NORMAL,
                true
            );
            return new RepairCheckResult(FrogportHealth.HEALTHY, healthyDelayTicks(level, frogport.getBlockPos()));
        }

        return failedRepairRound(level, frogport, data, health);
    }

    /**
     * Only the last-check tick is stamped, and the last stored health is returned; failure counts,
     * delays and the visual state stay frozen while the port is redstone-disabled.
     */
    private static RepairCheckResult pauseGuardianForRedstone(ServerLevel level, FrogportBlockEntity frogport, FrogportOverhaulData data) {
        data.frogportOverhaul$setLastCheckTick(level.getGameTime());
        return new RepairCheckResult(data.frogportOverhaul$getLastHealth(), healthyDelayTicks(level, frogport.getBlockPos()));
    }

    /**
     * Successive failures move the round count through 1, 2 and 3, which use the first retry, the
     * second retry and then the faulted retry interval. Once faulted, further failures stay at 3
     * and FAULTED. Null data yields 3 immediately, so that port is treated as faulted on its first
     * failed round.
     */
    private static RepairCheckResult failedRepairRound(
        ServerLevel level,
        FrogportBlockEntity frogport,
        FrogportOverhaulData data,
        FrogportHealth health
    ) {
        int rounds = data == null
            ? FAILED_REPAIR_ROUNDS_TO_FAULT
            : Math.min(FAILED_REPAIR_ROUNDS_TO_FAULT, data.frogportOverhaul$getFailedRepairRounds() + 1);
        boolean faulted = rounds >= FAILED_REPAIR_ROUNDS_TO_FAULT;

        updateData(
            frogport,
            data,
            health,
            FrogportRepairAction.NO_REPLACEMENT,
            FAILURE_CONFIRMATIONS,
            rounds,
            faulted ? FrogportVisualState.FAULTED : FrogportVisualState.REPAIRING,
            false
        );

        int delaySeconds;
        if (faulted) {
            delaySeconds = FrogportOverhaulConfig.SERVER.faultedRetryIntervalSeconds.get();
        } else if (rounds == 1) {
            delaySeconds = FrogportOverhaulConfig.SERVER.firstRepairRetrySeconds.get();
        } else {
            delaySeconds = FrogportOverhaulConfig.SERVER.secondRepairRetrySeconds.get();
        }

        // The retry is never shorter than the automatic reconnect delay. For example, a 5-second
        // retry gives 100 ticks, but a 10-second reconnect delay gives 200, so 200 ticks are
        // scheduled.
        int delayTicks = Math.max(secondsToTicks(delaySeconds), automaticReconnectDelayTicks());
        scheduleReconnectAttempt(level, data, delayTicks);
        return new RepairCheckResult(health, delayTicks);
    }

    /**
     * Only reconnects to the saved intended conveyor, never to a different one. It returns false
     * when data is null, no intended connection can be built, or findIntendedCandidate finds
     * nothing.
     */
    private static boolean attemptTargetRepair(
        ServerLevel level,
        FrogportBlockEntity frogport,
        FrogportOverhaulData data,
        FrogportHealth health
    ) {
        if (data == null) {
            return false;
        }

        ensureIntendedConnectionFallback(level, frogport, data);
        FrogportIntendedConnection intended = data.frogportOverhaul$getIntendedConnection();
        if (intended == null) {
            return false;
        }

        ChainCandidate saved = FrogportAutoLinker.findIntendedCandidate(level, frogport, intended);
        if (saved == null) {
            return false;
        }

        boolean installed = FrogportAutoLinker.installCandidate(
            level,
            frogport,
            saved,
            data.frogportOverhaul$getLinkOrigin(),
            false,
            FrogportRepairAction.RECONNECTED_SAME_CONVEYOR
        );
        // After an install toward an exact target, the intended connection is rewritten with the
        // candidate's current conveyor position, chain position and connection. The original exact
        // target and reference direction are kept, and the last-known target becomes the
        // candidate's exact position.
        if (installed && intended.hasExactTarget()) {
            data.frogportOverhaul$setIntendedConnection(new FrogportIntendedConnection(
                saved.conveyorPos(),
                saved.chainPosition(),
                saved.connection(),
                intended.exactTarget(),
                intended.referenceDirection()
            ));
            data.frogportOverhaul$setLastKnownTarget(saved.exactPosition());
            frogport.notifyUpdate();
        }
        return installed;
    }

    /**
     * Ignores data and only delegates to the memory capture, which checkAndRepair also calls at
     * its start.
     */
    public static void captureLastKnownTarget(ServerLevel level, FrogportBlockEntity frogport, FrogportOverhaulData data) {
        FrogportConnectionMemory.captureCurrentTarget(level, frogport);
    }

    /**
     * The intended connection is ensured first. A last-known target is written only if none is
     * stored: the live exact target location when it is finite, otherwise the centre of the target
     * conveyor block, otherwise nothing.
     */
    private static void ensureLastKnownFallback(ServerLevel level, FrogportBlockEntity frogport, FrogportOverhaulData data) {
        if (data == null) {
            return;
        }

        ensureIntendedConnectionFallback(level, frogport, data);

        if (data.frogportOverhaul$hasLastKnownTarget()) {
            return;
        }

        if (frogport.target != null) {
            Vec3 exact = frogport.target.getExactTargetLocation(frogport, level, frogport.getBlockPos());
            if (FrogportTargetGeometry.isFinite(exact)) {
                data.frogportOverhaul$setLastKnownTarget(exact);
                return;
            }
        }

        BlockPos targetPos = FrogportConnectionInspector.getTargetConveyorPos(frogport);
        if (targetPos != null) {
            data.frogportOverhaul$setLastKnownTarget(Vec3.atCenterOf(targetPos));
        }
    }

    /**
     * Builds an intended connection only when none is stored and the live target is a
     * chain-conveyor target. A non-finite exact location falls back to the stored last-known
     * target, or null if none is stored, and the four-argument constructor is used.
     */
    private static void ensureIntendedConnectionFallback(ServerLevel level, FrogportBlockEntity frogport, FrogportOverhaulData data) {
        if (data == null || data.frogportOverhaul$hasIntendedConnection()) {
            return;
        }
        if (!(frogport.target instanceof PackagePortTarget.ChainConveyorFrogportTarget target)) {
            return;
        }

        Vec3 exact = target.getExactTargetLocation(frogport, level, frogport.getBlockPos());
        if (!FrogportTargetGeometry.isFinite(exact)) {
            exact = data.frogportOverhaul$hasLastKnownTarget() ? data.frogportOverhaul$getLastKnownTarget() : null;
        }
        data.frogportOverhaul$setIntendedConnection(new FrogportIntendedConnection(
            FrogportConnectionInspector.getTargetConveyorPos(frogport, target),
            target.chainPos,
            target.connection,
            exact
        ));
    }

    private static int currentRepairRounds(FrogportOverhaulData data) {
        return data == null ? 0 : data.frogportOverhaul$getFailedRepairRounds();
    }

    /**
     * An UNCONFIGURED origin with a target already present means the link predates tracking. It is
     * marked UNKNOWN_EXISTING with automatic switching turned off. Without a target the origin
     * stays UNCONFIGURED and is examined again on the next check.
     */
    private static void initializeOriginIfNeeded(FrogportBlockEntity frogport, FrogportOverhaulData data) {
        if (data == null || data.frogportOverhaul$getLinkOrigin() != FrogportLinkOrigin.UNCONFIGURED) {
            return;
        }

        if (frogport.target != null) {
            data.frogportOverhaul$setLinkOrigin(FrogportLinkOrigin.UNKNOWN_EXISTING);
            data.frogportOverhaul$setAutomaticTargetSwitching(false);
            frogport.notifyUpdate();
        }
    }

    /**
     * Example: a 60-second base gives 1200 ticks and 5 seconds of jitter gives 100, so the result
     * falls between 1100 and 1300 ticks. Mixing the position with the game time spreads ports that
     * would otherwise recheck on the same tick.
     */
    private static int healthyDelayTicks(ServerLevel level, BlockPos pos) {
        int base = secondsToTicks(FrogportOverhaulConfig.SERVER.healthyCheckIntervalSeconds.get());
        int jitter = secondsToTicks(FrogportOverhaulConfig.SERVER.healthyCheckJitterSeconds.get());
        if (jitter <= 0) {
            return base;
        }

        // Spread checks by a position/time-derived offset in [-jitter, jitter]
        long mixed = pos.asLong() ^ (level.getGameTime() * 31L);
        // 2 * jitter + 1 possible values; floorMod keeps the result in 0..2*jitter even when the
        // hash is negative, and subtracting jitter centres it on zero.
        int spread = jitter * 2 + 1;
        int offset = Math.floorMod(Long.hashCode(mixed), spread) - jitter;
        // The result never drops below 20 ticks, even when a large negative offset exceeds the
        // base.
        return Math.max(20, base + offset);
    }

    private static int automaticReconnectDelayTicks() {
        return secondsToTicks(FrogportOverhaulConfig.SERVER.automaticReconnectDelaySeconds.get());
    }

    private static int reconnectDelayRemainingTicks(ServerLevel level, FrogportOverhaulData data) {
        if (data == null) {
            return 0;
        }

        // An unscheduled 0, or a tick already passed, gives a non-positive difference, which is
        // reported as 0; larger gaps are clamped to int range.
        long remaining = data.frogportOverhaul$getNextReconnectAttemptTick() - level.getGameTime();
        if (remaining <= 0L) {
            return 0;
        }
        return (int) Math.min(Integer.MAX_VALUE, remaining);
    }

    private static void scheduleReconnectAttempt(ServerLevel level, FrogportOverhaulData data, int delayTicks) {
        if (data == null) {
            return;
        }
        // At least one tick ahead, so the stored value is always positive and never confused with
        // the 0 meaning "unscheduled".
        data.frogportOverhaul$setNextReconnectAttemptTick(level.getGameTime() + Math.max(1, delayTicks));
    }

    private static void clearReconnectDelay(FrogportOverhaulData data) {
        if (data != null) {
            data.frogportOverhaul$setNextReconnectAttemptTick(0L);
        }
    }

    /**
     * Values below one second, including 0 or negatives from config, become one second, so the
     * result is at least 20 ticks; for example, 3 becomes 60.
     */
    private static int secondsToTicks(int seconds) {
        return Math.max(1, seconds) * 20;
    }

    /**
     * Overwrites every tracked field in one call, then logs transitions by comparing against the
     * values it held before. FaultedSince keeps the first faulted tick, and lastRepairTick changes
     * only when repairedNow is true.
     */
    private static void updateData(
        FrogportBlockEntity frogport,
        FrogportOverhaulData data,
        FrogportHealth health,
        FrogportRepairAction action,
        int failureCount,
        int repairRounds,
        FrogportVisualState visualState,
        boolean repairedNow
    ) {
        if (data == null) {
            return;
        }

        // This snapshot must be taken before the setters below run, because the transition logging
        // compares old values against new ones.
        FrogportHealth previousHealth = data.frogportOverhaul$getLastHealth();
        FrogportRepairAction previousAction = data.frogportOverhaul$getRepairAction();
        int previousFailureCount = data.frogportOverhaul$getFailureCount();
        int previousRepairRounds = data.frogportOverhaul$getFailedRepairRounds();
        FrogportVisualState previousVisualState = data.frogportOverhaul$getVisualState();

        // Falls back to tick 0 when the block entity has no level.
        long now = frogport.getLevel() == null ? 0L : frogport.getLevel().getGameTime();
        data.frogportOverhaul$setLastCheckTick(now);
        data.frogportOverhaul$setLastHealth(health);
        data.frogportOverhaul$setRepairAction(action);
        data.frogportOverhaul$setFailureCount(failureCount);
        data.frogportOverhaul$setFailedRepairRounds(repairRounds);
        data.frogportOverhaul$setVisualState(visualState);
        // The first tick of a faulted stretch is kept while the port stays FAULTED and reset to 0
        // as soon as it leaves.
        if (visualState == FrogportVisualState.FAULTED) {
            if (data.frogportOverhaul$getFaultedSinceTick() <= 0L) {
                data.frogportOverhaul$setFaultedSinceTick(now);
            }
        } else {
            data.frogportOverhaul$setFaultedSinceTick(0L);
        }
        if (repairedNow) {
            data.frogportOverhaul$setLastRepairTick(now);
        }

        if (frogport.getLevel() instanceof ServerLevel serverLevel) {
            FrogportConnectionStatus connectionStatus = FrogportConnectionInspector.inspectStatusServer(serverLevel, frogport);

            // Logs only on the check that crosses into confirmed, not on every later check while
            // still confirmed.
            if (previousFailureCount < FAILURE_CONFIRMATIONS
                && failureCount >= FAILURE_CONFIRMATIONS
                && health != FrogportHealth.HEALTHY) {
                FrogportStateLogger.failureConfirmed(serverLevel, frogport.getBlockPos(), connectionStatus);
            }

            if (repairRounds > previousRepairRounds) {
                FrogportStateLogger.repairRoundFailed(serverLevel, frogport.getBlockPos(), connectionStatus, repairRounds);
            }

            if (previousVisualState != FrogportVisualState.FAULTED && visualState == FrogportVisualState.FAULTED) {
                FrogportStateLogger.enteredFaulted(serverLevel, frogport.getBlockPos(), connectionStatus);
            }

            // Restoration is logged only when the port is healthy now after some recorded trouble
            // and some repair action is involved, so a port that stays healthy logs nothing.
            boolean previouslyUnhealthy = repairedNow || previousHealth != FrogportHealth.HEALTHY
                || previousFailureCount > 0
                || previousRepairRounds > 0
                || previousVisualState != FrogportVisualState.NORMAL;
            if (health == FrogportHealth.HEALTHY
                && previouslyUnhealthy
                && (repairedNow || action != FrogportRepairAction.NONE || previousAction != FrogportRepairAction.NONE)) {
                FrogportStateLogger.connectionRestored(serverLevel, frogport.getBlockPos(), action);
            }
        }

        frogport.notifyUpdate();
    }
}
