/*
 * Records a frogport's current chain target in its overhaul memory on the server: the intended
 * connection, the last known resolved point and the link origin. It captures only after the server
 * inspection reports the target physically valid, and only when the resolved point agrees with any
 * exact point saved earlier. It returns true only if stored data changed, and in that case it also
 * marks the block entity dirty and syncs it.
 */
package dev.thing451.frogportoverhaul.connection;

import com.simibubi.create.content.logistics.packagePort.PackagePortTarget;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import dev.thing451.frogportoverhaul.frogport.FrogportHealth;
import dev.thing451.frogportoverhaul.frogport.FrogportIntendedConnection;
import dev.thing451.frogportoverhaul.frogport.FrogportLinkOrigin;
import dev.thing451.frogportoverhaul.frogport.FrogportOverhaulData;
import dev.thing451.frogportoverhaul.frogport.FrogportTargetGeometry;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Converts Create's already-created chain target into Frog Port Overhaul target memory.
 */
public final class FrogportConnectionMemory {

    private FrogportConnectionMemory() {
    }

    public static boolean captureCurrentTarget(final ServerLevel level,
        final FrogportBlockEntity frogport) {
        // Frogports without memory, and targets that are not chain targets, are never captured.
        if (!(frogport instanceof FrogportOverhaulData data)
            || !(frogport.target instanceof PackagePortTarget.ChainConveyorFrogportTarget target)) {
            return false;
        }

        // Only targets that are physically valid (registration may still be missing) are remembered.
        final FrogportHealth health = FrogportConnectionInspector.inspectServer(level, frogport);
        // ACTIVE_TARGET_MISMATCH also yields CONNECTION_MISSING health, so a target that drifted
        // from the saved point is rejected here before the explicit comparison below.
        if (health != FrogportHealth.HEALTHY && health != FrogportHealth.REGISTRATION_MISSING) {
            return false;
        }

        final Vec3 exactTarget = target.getExactTargetLocation(frogport, level, frogport.getBlockPos());
        if (!FrogportTargetGeometry.isFinite(exactTarget)) {
            return false;
        }

        // An already saved exact point stays authoritative; the active target must still match it.
        final FrogportIntendedConnection previous = data.frogportOverhaul$getIntendedConnection();
        // On a first capture the freshly resolved point becomes authoritative and the reference
        // direction stays null.
        Vec3 authoritativeExactTarget = exactTarget;
        Vec3 referenceDirection = null;
        if (previous != null && previous.hasExactTarget()) {
            final Vec3 expectedActiveTarget = data.frogportOverhaul$hasLastKnownTarget()
                ? data.frogportOverhaul$getLastKnownTarget()
                : previous.exactTarget();
            if (!FrogportTargetGeometry.matchesSavedTarget(exactTarget, expectedActiveTarget)) {
                return false;
            }
            // The intended point keeps the old exact target while the last known target follows
            // the newly resolved point, so the two can differ.
            authoritativeExactTarget = previous.exactTarget();
            referenceDirection = previous.referenceDirection();
        }

        final BlockPos conveyorPos = FrogportConnectionInspector.getTargetConveyorPos(frogport, target);
        final FrogportIntendedConnection next = new FrogportIntendedConnection(
            conveyorPos,
                target.chainPos,
                target.connection,
                authoritativeExactTarget,
                referenceDirection);

        // Set when the intended connection differs, the last known point moved, or the link origin
        // is assigned for the first time.
        boolean changed = false;
        if (!sameConnection(previous, next)) {
            data.frogportOverhaul$setIntendedConnection(next);
            changed = true;
        }
        if (!data.frogportOverhaul$hasLastKnownTarget()
            || !FrogportTargetGeometry.samePoint(
                data.frogportOverhaul$getLastKnownTarget(),
                exactTarget)) {
            data.frogportOverhaul$setLastKnownTarget(exactTarget);
            changed = true;
        }

        if (data.frogportOverhaul$getLinkOrigin() == FrogportLinkOrigin.UNCONFIGURED) {
            // A target that existed before it was tracked is kept as is, without automatic switching.
            data.frogportOverhaul$setLinkOrigin(FrogportLinkOrigin.UNKNOWN_EXISTING);
            data.frogportOverhaul$setAutomaticTargetSwitching(false);
            changed = true;
        }

        if (changed) {
            frogport.setChanged();
            // Sync the remembered target, not just save it locally.
            frogport.notifyUpdate();
        }

        return changed;
    }

    /**
     * A null previous counts as different, so the first capture always writes. Chain positions are
     * compared exactly with Float.compare, not within a tolerance, so any drift causes a rewrite.
     */
    private static boolean sameConnection(final FrogportIntendedConnection first,
        final FrogportIntendedConnection second) {
        return first != null
            && first.conveyorPos().equals(second.conveyorPos())
            && Float.compare(first.chainPosition(), second.chainPosition()) == 0
            && Objects.equals(first.connection(), second.connection())
            && FrogportTargetGeometry.samePoint(first.exactTarget(), second.exactTarget())
            && FrogportTargetGeometry.sameDirection(
                first.referenceDirection(),
                second.referenceDirection());
    }
}
