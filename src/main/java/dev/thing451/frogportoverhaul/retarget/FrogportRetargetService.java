/*
 * Checks a player's request to point a frogport at a spot on a Create chain conveyor and, if every
 * check passes, installs it through FrogportAutoLinker. Checks run in order: player distance,
 * frogport and conveyor presence, chain position, target support and geometry, then mount reach
 * and link range. The first failure returns its RetargetResult, and nothing is installed. The
 * position is an angle on the conveyor's own loop when connection is null, or a distance along the
 * chain to the connected conveyor otherwise.
 */
package dev.thing451.frogportoverhaul.retarget;

import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlockEntity;
import com.simibubi.create.content.logistics.packagePort.PackagePortTarget;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import dev.thing451.frogportoverhaul.connection.ChainCandidate;
import dev.thing451.frogportoverhaul.connection.FrogportAutoLinker;
import dev.thing451.frogportoverhaul.frogport.FrogportAttachmentHelper;
import dev.thing451.frogportoverhaul.frogport.FrogportLinkOrigin;
import dev.thing451.frogportoverhaul.frogport.FrogportRepairAction;
import dev.thing451.frogportoverhaul.frogport.FrogportTargetGeometry;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class FrogportRetargetService {
    /**
     * Tolerance for positions just outside their range, which are then clamped back in.
     */
    private static final double EPSILON = 1.0E-7D;

    private FrogportRetargetService() {
    }

    public static RetargetResult retarget(ServerPlayer player, BlockPos frogportPos, BlockPos conveyorPos,
                                          float chainPosition, @Nullable BlockPos connection) {
        if (!(player.level() instanceof ServerLevel level)) {
            return RetargetResult.FROGPORT_MISSING;
        }
        // NaN would pass the range comparisons below, since every comparison with NaN is false.
        if (!Float.isFinite(chainPosition)) {
            return RetargetResult.INVALID_TARGET;
        }
        // The player may stand five blocks beyond the link range. If allowedRange() were 16, the
        // limit is 21 blocks, compared as 441 in squared distance.
        double maximumPlayerDistance = FrogportAutoLinker.allowedRange() + 5.0D;
        if (player.distanceToSqr(Vec3.atCenterOf(frogportPos))
                > maximumPlayerDistance * maximumPlayerDistance) {
            return RetargetResult.TOO_FAR_FROM_FROGPORT;
        }
        if (!level.isLoaded(frogportPos)) {
            return RetargetResult.FROGPORT_MISSING;
        }
        BlockEntity frogportBlockEntity = level.getBlockEntity(frogportPos);
        if (!(frogportBlockEntity instanceof FrogportBlockEntity frogport)) {
            return RetargetResult.FROGPORT_MISSING;
        }
        if (!level.isLoaded(conveyorPos)) {
            return RetargetResult.CONVEYOR_UNLOADED;
        }
        BlockEntity conveyorBlockEntity = level.getBlockEntity(conveyorPos);
        if (!(conveyorBlockEntity instanceof ChainConveyorBlockEntity conveyor)) {
            return RetargetResult.CONVEYOR_MISSING;
        }

        if (connection == null) {
            // Target on the conveyor's own loop: position is an angle in degrees
            if (chainPosition < -EPSILON || chainPosition > 360.0D + EPSILON) {
                return RetargetResult.INVALID_TARGET;
            }
            chainPosition = conveyor.wrapAngle(chainPosition);
        } else {
            // connection is the offset to the partner conveyor. The partner must be loaded and
            // list the opposite offset, so a one-sided link is rejected.
            if (!conveyor.connections.contains(connection)) {
                return RetargetResult.CONNECTION_MISSING;
            }
            BlockPos farPos = conveyorPos.offset(connection);
            if (!level.isLoaded(farPos)) {
                return RetargetResult.CONVEYOR_UNLOADED;
            }
            BlockEntity farEntity = level.getBlockEntity(farPos);
            if (!(farEntity instanceof ChainConveyorBlockEntity farConveyor)
                    || !farConveyor.connections.contains(connection.multiply(-1))) {
                return RetargetResult.CONNECTION_MISSING;
            }
            // Fills connectionStats before the chain length is read.
            conveyor.prepareStats();
            ChainConveyorBlockEntity.ConnectionStats stats = conveyor.connectionStats.get(connection);
            if (stats == null || chainPosition < -EPSILON || chainPosition > stats.chainLength() + EPSILON) {
                return RetargetResult.INVALID_TARGET;
            }
            // Small overshoots are clamped: -0.00000005 on an 8-block chain passes the tolerance
            // check and becomes 0.
            chainPosition = (float) Math.max(0.0D, Math.min(stats.chainLength(), chainPosition));
        }

        // The conveyor is stored as an offset from the frogport.
        PackagePortTarget.ChainConveyorFrogportTarget candidateTarget =
                new PackagePortTarget.ChainConveyorFrogportTarget(conveyorPos.subtract(frogportPos),
                        chainPosition, connection, false);
        if (!candidateTarget.canSupport(frogport)) {
            return RetargetResult.INVALID_TARGET;
        }
        Vec3 exactTarget = candidateTarget.getExactTargetLocation(frogport, level, frogportPos);
        if (!FrogportTargetGeometry.isFinite(exactTarget)) {
            return RetargetResult.INVALID_TARGET;
        }
        // Reach is judged from the mount origin along the chain-facing direction, then
        // straight-line range from the same origin, and both must pass.
        Vec3 frogportOrigin = FrogportAttachmentHelper.getMountOrigin(frogport);
        Vec3 difference = exactTarget.subtract(frogportOrigin);
        if (!FrogportAttachmentHelper.isTargetWithinMountReach(frogportOrigin,
                FrogportAttachmentHelper.getChainFacingDirection(frogport), exactTarget)) {
            return RetargetResult.TARGET_OUTSIDE_MOUNT_REACH;
        }
        double allowedRange = FrogportAutoLinker.allowedRange();
        if (difference.lengthSqr() > allowedRange * allowedRange) {
            return RetargetResult.TARGET_OUT_OF_RANGE;
        }
        ChainCandidate candidate = new ChainCandidate(conveyorPos.immutable(), chainPosition,
                connection == null ? null : connection.immutable(), exactTarget, difference.lengthSqr());
        boolean installed = FrogportAutoLinker.installCandidate(level, frogport, candidate,
                FrogportLinkOrigin.MOVE_LINK_SELECTED, false, FrogportRepairAction.NONE, true);
        // Installation can still fail after every check, and that is reported as ROLLED_BACK.
        if (!installed) {
            return RetargetResult.ROLLED_BACK;
        }
        return RetargetResult.SUCCESS;
    }
}
