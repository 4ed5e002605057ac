/*
 * Works out the condition of a frogport's link to a chain conveyor as a detailed state, a health
 * value and a status record. Every public inspect variant delegates to inspectStatus, which first
 * reads the saved-target memory from frogports that implement FrogportOverhaulData. It then
 * branches: with no active target it diagnoses the saved target, with a chain target it runs
 * ordered physical and registration checks, and any other target type counts as connected.
 * overlayState then turns the raw reason into the state shown to users. repairRegistration builds
 * on the server inspection and re-registers the target only when registration is the sole fault.
 */
package dev.thing451.frogportoverhaul.connection;

import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlockEntity;
import com.simibubi.create.content.logistics.packagePort.PackagePortTarget;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import dev.thing451.frogportoverhaul.config.FrogportOverhaulConfig;
import dev.thing451.frogportoverhaul.frogport.FrogportAttachmentHelper;
import dev.thing451.frogportoverhaul.frogport.FrogportHealth;
import dev.thing451.frogportoverhaul.frogport.FrogportIntendedConnection;
import dev.thing451.frogportoverhaul.frogport.FrogportOverhaulData;
import dev.thing451.frogportoverhaul.frogport.FrogportRepairAction;
import dev.thing451.frogportoverhaul.frogport.FrogportTargetGeometry;
import dev.thing451.frogportoverhaul.frogport.FrogportVisualState;

import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Validation of physical Chain Conveyor frogport connections.
 *
 * <p>Inspection only reads the target already selected by Create and never loads chunks;
 * {@link #repairRegistration} is the only member that re-registers a target.</p>
 */
public final class FrogportConnectionInspector {

    /**
     * Tolerance for two checks: chain position against the span's bounds, and a registered chain
     * position against the target's. For example, chainPos -0.0005 passes the lower bound, while
     * -0.002 fails it.
     */
    private static final float POSITION_EPSILON = 0.001F;

    private FrogportConnectionInspector() {
    }

    /**
     * Server variants pass includeRegistration true, so the conveyor's port map is compared too.
     */
    public static FrogportHealth inspectServer(final ServerLevel level, final FrogportBlockEntity frogport) {
        return inspectStatus(level, frogport, true).health();
    }

    /**
     * Client variants skip the port-map comparison; a missing registration can still appear
     * through the guardian downgrade in inspectStatus.
     */
    public static FrogportHealth inspectClient(final Level level, final FrogportBlockEntity frogport) {
        return inspectStatus(level, frogport, false).health();
    }

    public static FrogportConnectionStatus inspectStatusServer(final ServerLevel level, final FrogportBlockEntity frogport) {
        return inspectStatus(level, frogport, true);
    }

    public static FrogportConnectionStatus inspectStatusClient(final Level level, final FrogportBlockEntity frogport) {
        return inspectStatus(level, frogport, false);
    }

    public static FrogportHealth inspect(final Level level,
        final FrogportBlockEntity frogport,
        final boolean includeRegistration) {
        return inspectStatus(level, frogport, includeRegistration).health();
    }

    public static FrogportConnectionStatus inspectStatus(final Level level,
        final FrogportBlockEntity frogport,
        final boolean includeRegistration) {
        // A frogport without FrogportOverhaulData has no memory, so hasSavedTarget is false and
        // savedWorldTarget is null.
        final FrogportOverhaulData data = frogport instanceof FrogportOverhaulData overhaulData ? overhaulData : null;
        final FrogportIntendedConnection intended = data == null ? null : data.frogportOverhaul$getIntendedConnection();
        final boolean hasSavedTarget = intended != null
            || data != null && data.frogportOverhaul$hasLastKnownTarget();
        // Prefers the intended connection's exact point and falls back to the last known resolved
        // point.
        final Vec3 savedWorldTarget = intended != null && intended.hasExactTarget()
            ? intended.exactTarget()
            : data != null && data.frogportOverhaul$hasLastKnownTarget()
                ? data.frogportOverhaul$getLastKnownTarget()
                : null;

        // With no active target, health is always UNCONFIGURED whatever the reason, and no
        // conveyor position is reported.
        if (frogport.target == null) {
            final FrogportConnectionState reason = hasSavedTarget
                ? inspectSavedTargetReason(level, frogport, intended, savedWorldTarget)
                : FrogportConnectionState.UNCONFIGURED;
            final FrogportConnectionState state = overlayState(reason, false, hasSavedTarget, data);
            return new FrogportConnectionStatus(
                state,
                reason,
                FrogportHealth.UNCONFIGURED,
                false,
                hasSavedTarget,
                null,
                savedWorldTarget);
        }

        if (frogport.target instanceof PackagePortTarget.ChainConveyorFrogportTarget target) {
            final BlockPos conveyorPos = getTargetConveyorPos(frogport, target);
            // The preference is the reverse of savedWorldTarget: the last known resolved point
            // comes first and the intended exact point second. When there is no intended exact
            // point the value is null, and the mismatch check is skipped.
            final Vec3 expectedResolvedTarget = intended != null && intended.hasExactTarget()
                ? data != null && data.frogportOverhaul$hasLastKnownTarget()
                    ? data.frogportOverhaul$getLastKnownTarget()
                    : intended.exactTarget()
                : null;
            InspectionResult physical = inspectActiveChainTarget(
                level,
                frogport,
                target,
                conveyorPos,
                includeRegistration,
                expectedResolvedTarget);

            // Client inspection cannot check registration. If the guardian is on and the stored
            // last health was REGISTRATION_MISSING, a physically connected result is downgraded so
            // the client matches what was last recorded.
            if (!includeRegistration && physical.state() == FrogportConnectionState.CONNECTED
                && FrogportOverhaulConfig.guardianEnabled()
                && data != null
                && data.frogportOverhaul$getLastHealth() == FrogportHealth.REGISTRATION_MISSING) {
                physical = new InspectionResult(
                    FrogportConnectionState.REGISTRATION_MISSING,
                    FrogportHealth.REGISTRATION_MISSING);
            }

            final FrogportConnectionState state = overlayState(
                physical.state(), true, hasSavedTarget, data);
            return new FrogportConnectionStatus(
                state,
                physical.state(),
                physical.health(),
                true,
                hasSavedTarget,
                conveyorPos,
                savedWorldTarget);
        }

        // Targets other than chain targets are not examined and always count as connected and
        // healthy.
        return new FrogportConnectionStatus(
            FrogportConnectionState.CONNECTED,
            FrogportConnectionState.CONNECTED,
            FrogportHealth.HEALTHY,
            true,
            hasSavedTarget,
            null,
            savedWorldTarget);
    }

    /**
     * Runs the checks in a fixed order and returns the first failure; each check reads block
     * entities only after confirming their chunk is loaded.
     */
    private static InspectionResult inspectActiveChainTarget(final Level level,
        final FrogportBlockEntity frogport,
        final PackagePortTarget.ChainConveyorFrogportTarget target,
        final BlockPos conveyorPos,
        final boolean includeRegistration,
        @Nullable final Vec3 expectedResolvedTarget) {

        // Checking load state first makes an unloaded chunk report as a wait, not as a missing
        // chain.
        if (!level.isLoaded(conveyorPos)) {
            return result(FrogportConnectionState.TARGET_CHUNK_UNLOADED, FrogportHealth.TARGET_UNLOADED);
        }

        final BlockEntity blockEntity = level.getBlockEntity(conveyorPos);
        if (!(blockEntity instanceof ChainConveyorBlockEntity conveyor)) {
            return result(FrogportConnectionState.TARGET_CHAIN_MISSING, FrogportHealth.TARGET_MISSING);
        }

        // A null connection is a loop target on the conveyor itself, so the span checks apply only
        // to span targets.
        if (target.connection != null) {
            if (!conveyor.connections.contains(target.connection)) {
                return spanMissing();
            }

            final BlockPos connectedConveyorPos = conveyorPos.offset(target.connection);
            if (!level.isLoaded(connectedConveyorPos)) {
                return result(FrogportConnectionState.TARGET_CHUNK_UNLOADED, FrogportHealth.TARGET_UNLOADED);
            }

            final BlockEntity connectedBlockEntity = level.getBlockEntity(connectedConveyorPos);
            if (!(connectedBlockEntity instanceof ChainConveyorBlockEntity connectedConveyor)) {
                return result(FrogportConnectionState.TARGET_CHAIN_MISSING, FrogportHealth.TARGET_MISSING);
            }

            // Both ends must list the span, the far end as the negated offset; a connection of
            // (3,0,0) needs the far conveyor to hold (-3,0,0).
            if (!connectedConveyor.connections.contains(target.connection.multiply(-1))) {
                return spanMissing();
            }

            // Refresh the cached span stats so the chain length below is current.
            conveyor.prepareStats();
            final ChainConveyorBlockEntity.ConnectionStats stats = conveyor.connectionStats.get(target.connection);
            // Null stats, or a chainPos outside [-epsilon, length+epsilon], means the span no
            // longer reaches the point; a length of 5.0 accepts 5.0009 but rejects 5.002.
            if (stats == null || target.chainPos < -POSITION_EPSILON || target.chainPos > stats.chainLength() + POSITION_EPSILON) {
                return spanMissing();
            }
        }

        // A resolved point that is not finite is reported as SAVED_TARGET_UNAVAILABLE with
        // CONNECTION_MISSING health.
        final Vec3 exactTarget = target.getExactTargetLocation(frogport, level, frogport.getBlockPos());
        if (!FrogportTargetGeometry.isFinite(exactTarget)) {
            return result(FrogportConnectionState.SAVED_TARGET_UNAVAILABLE, FrogportHealth.CONNECTION_MISSING);
        }
        // Even when the active span is valid, it must still resolve to this frogport's authoritative captured endpoint.
        if (FrogportTargetGeometry.isFinite(expectedResolvedTarget)
            && !FrogportTargetGeometry.matchesSavedTarget(exactTarget, expectedResolvedTarget)) {
            return result(FrogportConnectionState.ACTIVE_TARGET_MISMATCH, FrogportHealth.CONNECTION_MISSING);
        }
        // The point must be inside the mount's reach and within the range, compared as squares; a
        // range of 8 allows a squared distance up to 64.
        final Vec3 frogportOrigin = FrogportAttachmentHelper.getMountOrigin(frogport);
        final double allowedRange = FrogportAutoLinker.allowedRange();
        if (!FrogportAttachmentHelper.isTargetWithinMountReach(
                frogportOrigin,
                FrogportAttachmentHelper.getChainFacingDirection(frogport),
                exactTarget)
            || exactTarget.distanceToSqr(frogportOrigin) > allowedRange * allowedRange) {
            return result(FrogportConnectionState.TARGET_OUT_OF_RANGE, FrogportHealth.CONNECTION_MISSING);
        }

        if (!includeRegistration) {
            return connected();
        }

        // A null filter string counts as connected without a port-map comparison.
        if (frogport.getFilterString() == null) {
            return connected();
        }

        // Loop targets are registered in loopPorts and span targets in travelPorts, keyed by the
        // negated relativePos; relativePos (2,-1,0) gives the key (-2,1,0).
        final Map<BlockPos, ChainConveyorBlockEntity.ConnectedPort> portMap =
            target.connection == null ? conveyor.loopPorts : conveyor.travelPorts;
        final BlockPos registrationKey = target.relativePos.multiply(-1);
        final ChainConveyorBlockEntity.ConnectedPort registered = portMap.get(registrationKey);

        // A registration only counts when its connection, its chain position (within epsilon) and
        // its filter all agree with the target.
        if (registered == null
            || !Objects.equals(registered.connection(), target.connection)
            || Math.abs(registered.chainPosition() - target.chainPos) > POSITION_EPSILON
            || !Objects.equals(registered.filter(), frogport.getFilterString())) {
            return result(FrogportConnectionState.REGISTRATION_MISSING, FrogportHealth.REGISTRATION_MISSING);
        }

        return connected();
    }

    /**
     * Explains why a saved target has no active counterpart, trying in order: range of the saved
     * point, presence of intended data, a recoverable candidate, chunk loading, and conveyor
     * presence.
     */
    private static FrogportConnectionState inspectSavedTargetReason(final Level level,
        final FrogportBlockEntity frogport,
        @Nullable final FrogportIntendedConnection intended,
        @Nullable final Vec3 savedWorldTarget) {
        if (savedWorldTarget != null) {
            final Vec3 origin = FrogportAttachmentHelper.getMountOrigin(frogport);
            final double allowedRange = FrogportAutoLinker.allowedRange();
            if (!FrogportAttachmentHelper.isTargetWithinMountReach(
                    origin,
                    FrogportAttachmentHelper.getChainFacingDirection(frogport),
                    savedWorldTarget)
                || savedWorldTarget.distanceToSqr(origin) > allowedRange * allowedRange) {
                return FrogportConnectionState.TARGET_OUT_OF_RANGE;
            }
        }
        if (intended == null) {
            return FrogportConnectionState.SAVED_TARGET_UNAVAILABLE;
        }

        // When a matching candidate can still be found, the result is SAVED_TARGET_UNAVAILABLE
        // rather than a physical failure.
        if (FrogportAutoLinker.findIntendedCandidate(level, frogport, intended) != null) {
            return FrogportConnectionState.SAVED_TARGET_UNAVAILABLE;
        }

        final BlockPos near = intended.conveyorPos();
        // For loop targets far equals near, so both load checks test the same position.
        final BlockPos far = intended.connection() == null ? near : near.offset(intended.connection());
        final boolean nearLoaded = level.isLoaded(near);
        final boolean farLoaded = level.isLoaded(far);
        if (!nearLoaded || !farLoaded) {
            return FrogportConnectionState.TARGET_CHUNK_UNLOADED;
        }

        final boolean nearChain = level.getBlockEntity(near) instanceof ChainConveyorBlockEntity;
        final boolean farChain = level.getBlockEntity(far) instanceof ChainConveyorBlockEntity;
        // TARGET_CHAIN_MISSING is reported only when neither end has a conveyor; if one end
        // survives, the code falls through to the last step.
        if (!nearChain && !farChain) {
            return FrogportConnectionState.TARGET_CHAIN_MISSING;
        }

        return intended.connection() == null
            ? FrogportConnectionState.SAVED_TARGET_UNAVAILABLE
            : FrogportConnectionState.SPAN_NO_LONGER_REACHES_POINT;
    }

    /**
     * Raw reasons pass through unchanged when connected or with nothing saved. With no active
     * target and the guardian off, GUARDIAN_DISABLED wins. An active repair gives
     * RECOVERY_PENDING, and a saved but unconfigured frogport becomes SAVED_TARGET_UNAVAILABLE.
     */
    private static FrogportConnectionState overlayState(final FrogportConnectionState reason,
        final boolean hasActiveTarget,
        final boolean hasSavedTarget,
        @Nullable final FrogportOverhaulData data) {

        if (reason == FrogportConnectionState.CONNECTED) {
            return reason;
        }

        if (!hasSavedTarget) {
            return reason;
        }

        if (!hasActiveTarget && !FrogportOverhaulConfig.guardianEnabled()) {
            return FrogportConnectionState.GUARDIAN_DISABLED;
        }

        // An unloaded chunk is left out, so waiting on a chunk still shows as such during a
        // repair.
        if (FrogportOverhaulConfig.guardianEnabled()
            && data != null
            && data.frogportOverhaul$getVisualState() == FrogportVisualState.REPAIRING
            && reason != FrogportConnectionState.TARGET_CHUNK_UNLOADED
            && isActiveRecoveryAction(data.frogportOverhaul$getRepairAction())) {
            return FrogportConnectionState.RECOVERY_PENDING;
        }

        if (reason == FrogportConnectionState.UNCONFIGURED && hasSavedTarget) {
            return FrogportConnectionState.SAVED_TARGET_UNAVAILABLE;
        }

        return reason;
    }

    private static boolean isActiveRecoveryAction(final FrogportRepairAction action) {
        return action == FrogportRepairAction.SEARCHING
            || action == FrogportRepairAction.CONFIRMING_FAILURE;
    }

    private static InspectionResult connected() {
        return result(FrogportConnectionState.CONNECTED, FrogportHealth.HEALTHY);
    }

    private static InspectionResult spanMissing() {
        return result(
            FrogportConnectionState.SPAN_NO_LONGER_REACHES_POINT,
            FrogportHealth.CONNECTION_MISSING);
    }

    private static InspectionResult result(
        final FrogportConnectionState state, final FrogportHealth health) {
        return new InspectionResult(state, health);
    }

    /**
     * REGISTRATION_MISSING with includeRegistration true comes only from the chain-target checks,
     * so frogport.target is non-null when register is called.
     */
    public static boolean repairRegistration(final ServerLevel level, final FrogportBlockEntity frogport) {
        final FrogportHealth health = inspectServer(level, frogport);
        if (health != FrogportHealth.REGISTRATION_MISSING) {
            return false;
        }

        // Register the unchanged target again so the conveyor's port map matches this frogport.
        frogport.target.register(frogport, level, frogport.getBlockPos());
        // Sends the re-registered state to clients.
        frogport.notifyUpdate();
        return true;
    }

    /**
     * Returns null when the target is absent or is not a chain target.
     */
    @Nullable
    public static BlockPos getTargetConveyorPos(final FrogportBlockEntity frogport) {
        if (frogport.target instanceof PackagePortTarget.ChainConveyorFrogportTarget target) {
            return getTargetConveyorPos(frogport, target);
        }
        return null;
    }

    public static BlockPos getTargetConveyorPos(
        final FrogportBlockEntity frogport,
        final PackagePortTarget.ChainConveyorFrogportTarget target) {
        // The conveyor sits at the frogport's position plus the target's relativePos.
        return frogport.getBlockPos().offset(target.relativePos);
    }

    /**
     * Holds the raw reason before overlayState is applied.
     */
    private record InspectionResult(FrogportConnectionState state, FrogportHealth health) {
    }
}
