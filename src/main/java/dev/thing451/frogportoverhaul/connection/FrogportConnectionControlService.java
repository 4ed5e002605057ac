/*
 * Carries out a player's manual frogport link action on the server and returns a result code for
 * it. perform checks the config switches, the player's reach and that the block is a frogport,
 * then dispatches to one handler per action. Handlers read the frogport's target and, when the
 * block entity also implements FrogportOverhaulData, its saved link and counters, use
 * FrogportAutoLinker to find and install chain candidates, and call notifyUpdate after changing
 * state. A count of failed saved-link retries ties the actions together: auto connect is refused
 * until enough retries have failed.
 */
package dev.thing451.frogportoverhaul.connection;

import com.simibubi.create.content.logistics.packagePort.PackagePortTarget;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import dev.thing451.frogportoverhaul.config.FrogportOverhaulConfig;
import dev.thing451.frogportoverhaul.frogport.FrogportHealth;
import dev.thing451.frogportoverhaul.frogport.FrogportIntendedConnection;
import dev.thing451.frogportoverhaul.frogport.FrogportLinkOrigin;
import dev.thing451.frogportoverhaul.frogport.FrogportOverhaulData;
import dev.thing451.frogportoverhaul.frogport.FrogportRepairAction;
import dev.thing451.frogportoverhaul.frogport.FrogportVisualState;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side manual repair operations for frogport links.
 */
public final class FrogportConnectionControlService {

    /**
     * Eight blocks squared, compared with the squared distance to the block centre so no square
     * root is needed.
     */
    private static final double MAX_PLAYER_DISTANCE_SQUARED = 64.0D;

    private FrogportConnectionControlService() {
    }

    /**
     * Checks run in order and the first failing one decides the result. Example: a player 9 blocks
     * from the centre has distance squared 81 > 64 and gets TOO_FAR even in a loaded chunk.
     */
    public static FrogportConnectionControlResult perform(
        ServerPlayer player,
        BlockPos frogportPos,
        FrogportConnectionAction action
    ) {
        if (!FrogportOverhaulConfig.connectionControlsEnabled()) {
            return FrogportConnectionControlResult.CONTROLS_DISABLED;
        }
        if (!FrogportOverhaulConfig.connectionActionEnabled(action)) {
            return FrogportConnectionControlResult.ACTION_DISABLED;
        }
        ServerLevel level = player.serverLevel();
        if (player.distanceToSqr(Vec3.atCenterOf(frogportPos)) > MAX_PLAYER_DISTANCE_SQUARED
            || !level.isLoaded(frogportPos)) {
            return FrogportConnectionControlResult.TOO_FAR;
        }
        BlockEntity blockEntity = level.getBlockEntity(frogportPos);
        if (!(blockEntity instanceof FrogportBlockEntity frogport)) {
            return FrogportConnectionControlResult.FROGPORT_MISSING;
        }

        // data stays null for frogports without the overhaul data; every handler accepts that.
        FrogportOverhaulData data = null;
        if (frogport instanceof FrogportOverhaulData overhaulData) {
            data = overhaulData;
        }
        // The switch expression must cover every constant, so a new action needs a case here to
        // compile.
        return switch (action) {
            case AUTO_CONNECT -> autoConnect(level, frogport, data);
            case RETRY_SAVED_LINK -> retrySaved(level, frogport, data);
            case FIND_NEW_LINK -> findNew(level, frogport, data);
            case CLEAR_SAVED_LINK -> clearSaved(level, frogport, data);
        };
    }

    /**
     * Refuses when already connected. While a saved link exists and saved retries are enabled, it
     * also refuses until that many manual retries have failed: with a limit of 3, two recorded
     * failures give RELINK_REQUIRED and three let the nearest-candidate search run with null where
     * findNew passes its current link.
     */
    private static FrogportConnectionControlResult autoConnect(
        ServerLevel level,
        FrogportBlockEntity frogport,
        @Nullable FrogportOverhaulData data
    ) {
        FrogportConnectionStatus status = FrogportConnectionInspector.inspectStatusServer(level, frogport);
        if (status.state() == FrogportConnectionState.CONNECTED
            && status.reason() == FrogportConnectionState.CONNECTED) {
            return FrogportConnectionControlResult.ALREADY_CONNECTED;
        }

        boolean saved = data != null && data.frogportOverhaul$hasIntendedConnection();
        if (saved
            && FrogportOverhaulConfig.retrySavedLinkEnabled()
            && data != null
            && data.frogportOverhaul$getManualSavedReconnectFailures()
                < FrogportOverhaulConfig.relinkAttemptsBeforeAutoLink()) {
            return FrogportConnectionControlResult.RELINK_REQUIRED;
        }

        ChainCandidate candidate = FrogportAutoLinker.findNearestCandidate(level, frogport, null);
        if (candidate == null) {
            return FrogportConnectionControlResult.NO_VALID_CHAIN;
        }
        return FrogportAutoLinker.installCandidate(
            level,
            frogport,
            candidate,
            FrogportLinkOrigin.AUTO_CONNECT_SELECTED,
            false,
            FrogportRepairAction.MANUAL_AUTO_CONNECT,
            true
        )
            ? FrogportConnectionControlResult.AUTO_CONNECTED
            : FrogportConnectionControlResult.INSTALL_FAILED;
    }

    /**
     * Reinstalls the saved link; each path where it cannot be found or installed goes through
     * recordSavedRelinkFailure, raising the counter autoConnect checks.
     */
    private static FrogportConnectionControlResult retrySaved(
        ServerLevel level,
        FrogportBlockEntity frogport,
        @Nullable FrogportOverhaulData data
    ) {
        if (data == null || !data.frogportOverhaul$hasIntendedConnection()) {
            return FrogportConnectionControlResult.NO_SAVED_LINK;
        }
        FrogportConnectionStatus status = FrogportConnectionInspector.inspectStatusServer(level, frogport);
        if (status.state() == FrogportConnectionState.CONNECTED
            && status.reason() == FrogportConnectionState.CONNECTED) {
            return FrogportConnectionControlResult.ALREADY_CONNECTED;
        }
        FrogportIntendedConnection intended = data.frogportOverhaul$getIntendedConnection();
        // The getter is checked on its own; a null result counts as no saved link.
        if (intended == null) {
            return FrogportConnectionControlResult.NO_SAVED_LINK;
        }
        ChainCandidate candidate = FrogportAutoLinker.findIntendedCandidate(level, frogport, intended);
        if (candidate == null) {
            return recordSavedRelinkFailure(
                frogport,
                data,
                FrogportConnectionControlResult.SAVED_LINK_UNAVAILABLE
            );
        }
        if (!FrogportAutoLinker.installCandidate(
            level,
            frogport,
            candidate,
            FrogportLinkOrigin.RETRY_SAVED_LINK,
            false,
            FrogportRepairAction.MANUAL_RETRY_SAVED,
            true
        )) {
            return recordSavedRelinkFailure(frogport, data, FrogportConnectionControlResult.INSTALL_FAILED);
        }
        // Only a saved link with an exact target is rewritten: conveyor, chain position and
        // connection come from the installed candidate, while the exact target and reference
        // direction are kept.
        if (intended.hasExactTarget()) {
            data.frogportOverhaul$setIntendedConnection(new FrogportIntendedConnection(
                candidate.conveyorPos(),
                candidate.chainPosition(),
                candidate.connection(),
                intended.exactTarget(),
                intended.referenceDirection()
            ));
            data.frogportOverhaul$setLastKnownTarget(candidate.exactPosition());
            frogport.notifyUpdate();
        }
        return FrogportConnectionControlResult.SAVED_LINK_RESTORED;
    }

    /**
     * Raises the retry failure count, marks NO_REPLACEMENT and pushes an update. With a limit of 2
     * the first failure returns the fallback and the second returns RELINK_LIMIT_REACHED, after
     * which autoConnect stops asking for a retry.
     */
    private static FrogportConnectionControlResult recordSavedRelinkFailure(
        FrogportBlockEntity frogport,
        FrogportOverhaulData data,
        FrogportConnectionControlResult fallback
    ) {
        int failures = data.frogportOverhaul$getManualSavedReconnectFailures() + 1;
        data.frogportOverhaul$setManualSavedReconnectFailures(failures);
        data.frogportOverhaul$setRepairAction(FrogportRepairAction.NO_REPLACEMENT);
        frogport.notifyUpdate();
        return failures >= FrogportOverhaulConfig.relinkAttemptsBeforeAutoLink()
            ? FrogportConnectionControlResult.RELINK_LIMIT_REACHED
            : fallback;
    }

    /**
     * Needs a live or saved target. The link in use is passed as the excluded argument, so a null
     * search result is reported as NO_ALTERNATIVE_CHAIN.
     */
    private static FrogportConnectionControlResult findNew(
        ServerLevel level,
        FrogportBlockEntity frogport,
        @Nullable FrogportOverhaulData data
    ) {
        if (frogport.target == null && !hasSavedTarget(data)) {
            return FrogportConnectionControlResult.NOT_CONFIGURED;
        }
        FrogportIntendedConnection excluded = currentConnection(level, frogport, data);
        ChainCandidate candidate = FrogportAutoLinker.findNearestCandidate(level, frogport, excluded);
        if (candidate == null) {
            return FrogportConnectionControlResult.NO_ALTERNATIVE_CHAIN;
        }
        return FrogportAutoLinker.installCandidate(
            level,
            frogport,
            candidate,
            FrogportLinkOrigin.FIND_NEW_LINK,
            false,
            FrogportRepairAction.MANUAL_FIND_NEW,
            true
        )
            ? FrogportConnectionControlResult.NEW_LINK_SELECTED
            : FrogportConnectionControlResult.INSTALL_FAILED;
    }

    private static FrogportConnectionControlResult clearSaved(
        ServerLevel level,
        FrogportBlockEntity frogport,
        @Nullable FrogportOverhaulData data
    ) {
        if (frogport.target == null && !hasSavedTarget(data)) {
            return FrogportConnectionControlResult.NOT_CONFIGURED;
        }
        // Deregistering comes before any state change; if it throws, re-registering is tried, its
        // own failure is swallowed, and CLEAR_FAILED returns with target and saved data untouched.
        PackagePortTarget oldTarget = frogport.target;
        try {
            if (oldTarget != null) {
                oldTarget.deregister(frogport, level, frogport.getBlockPos());
            }
        } catch (RuntimeException exception) {
            if (oldTarget != null) {
                try {
                    oldTarget.register(frogport, level, frogport.getBlockPos());
                } catch (RuntimeException ignored) {
                }
            }
            return FrogportConnectionControlResult.CLEAR_FAILED;
        }

        // The target is nulled even without overhaul data. The reset returns every counter, tick
        // and state to its unconfigured value, retry failures included, and stamps the current
        // game time as the last repair.
        frogport.target = null;
        if (data != null) {
            data.frogportOverhaul$clearIntendedConnection();
            data.frogportOverhaul$clearLastKnownTarget();
            data.frogportOverhaul$setLinkOrigin(FrogportLinkOrigin.UNCONFIGURED);
            data.frogportOverhaul$setAutomaticTargetSwitching(false);
            data.frogportOverhaul$setFailureCount(0);
            data.frogportOverhaul$setFailedRepairRounds(0);
            data.frogportOverhaul$setManualSavedReconnectFailures(0);
            data.frogportOverhaul$setRepairAction(FrogportRepairAction.NONE);
            data.frogportOverhaul$setVisualState(FrogportVisualState.NORMAL);
            data.frogportOverhaul$setLastHealth(FrogportHealth.UNCONFIGURED);
            data.frogportOverhaul$setNextReconnectAttemptTick(0L);
            data.frogportOverhaul$setFaultedSinceTick(0L);
            data.frogportOverhaul$setLastRepairTick(level.getGameTime());
        }
        frogport.notifyUpdate();
        return FrogportConnectionControlResult.SAVED_LINK_CLEARED;
    }

    /**
     * True when an intended link or a last known target is saved; false without overhaul data.
     */
    private static boolean hasSavedTarget(@Nullable FrogportOverhaulData data) {
        return data != null
            && (data.frogportOverhaul$hasIntendedConnection() || data.frogportOverhaul$hasLastKnownTarget());
    }

    /**
     * Prefers the saved intended link, else builds one from a live chain conveyor target whose
     * relativePos is offset from the frogport: frogport (10,64,10) with offset (2,1,0) gives
     * conveyor (12,65,10). Other target kinds or no target give null.
     */
    @Nullable
    private static FrogportIntendedConnection currentConnection(
        ServerLevel level,
        FrogportBlockEntity frogport,
        @Nullable FrogportOverhaulData data
    ) {
        if (data != null && data.frogportOverhaul$hasIntendedConnection()) {
            FrogportIntendedConnection intended = data.frogportOverhaul$getIntendedConnection();
            if (intended != null) {
                return intended;
            }
        }
        if (frogport.target instanceof PackagePortTarget.ChainConveyorFrogportTarget target) {
            BlockPos conveyorPos = frogport.getBlockPos().offset(target.relativePos);
            Vec3 exact = target.getExactTargetLocation(frogport, level, frogport.getBlockPos());
            return new FrogportIntendedConnection(
                conveyorPos,
                target.chainPos,
                target.connection,
                exact
            );
        }
        return null;
    }
}
