/*
 * Picks and installs points on Create Chain Conveyors for a Frogport to target. It can look for
 * the nearest reachable point, or for the point that best matches a saved intended connection.
 * Points come either from sampling loop angles around one conveyor or from projecting a reference
 * point onto straight spans between two conveyors that list each other. Every point must pass the
 * mount reach test and lie within Create's package port range. Conveyors come from
 * LoadedChainConveyorIndex and, for nearest searches, from a cube scan around the Frogport;
 * positions that are unloaded or no longer conveyors are pruned as they are met. installCandidate
 * honours a reconnect delay, re-validates the chosen candidate, swaps the Frogport's target with
 * rollback on failure, and records the new link in the overhaul data.
 */
package dev.thing451.frogportoverhaul.connection;

import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlockEntity;
import com.simibubi.create.content.logistics.packagePort.PackagePortTarget;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;
import com.simibubi.create.infrastructure.config.AllConfigs;

import dev.thing451.frogportoverhaul.FrogportOverhaul;
import dev.thing451.frogportoverhaul.config.FrogportOverhaulConfig;
import dev.thing451.frogportoverhaul.frogport.FrogportAttachmentHelper;
import dev.thing451.frogportoverhaul.frogport.FrogportHealth;
import dev.thing451.frogportoverhaul.frogport.FrogportIntendedConnection;
import dev.thing451.frogportoverhaul.frogport.FrogportLinkOrigin;
import dev.thing451.frogportoverhaul.frogport.FrogportOverhaulData;
import dev.thing451.frogportoverhaul.frogport.FrogportRepairAction;
import dev.thing451.frogportoverhaul.frogport.FrogportTargetGeometry;
import dev.thing451.frogportoverhaul.frogport.FrogportVisualState;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Finds valid Chain Conveyor targets for Frogports. Loops are searched in two
 * stages: a coarse angular sweep followed by a local refinement around the
 * best coarse angle.
 */
public final class FrogportAutoLinker {
    /**
     * The coarse sweep samples 0, 5, ..., 355 degrees, 72 angles in all; the fine pass then
     * rescans one coarse step either side of the winner.
     */
    private static final float LOOP_COARSE_STEP_DEGREES = 5.0f;
    /**
     * Across the plus or minus 5 degree window this step gives 41 samples, from -5 to +5
     * inclusive, so one loop costs at most 72 + 41 = 113 evaluations.
     */
    private static final float LOOP_FINE_STEP_DEGREES = 0.25f;
    /**
     * Shared tolerance: spans whose squared length is at most this are treated as degenerate and
     * skipped, and ResolvedIntendedCandidate treats error differences within it as ties.
     */
    private static final double EPSILON = 1.0e-7;
    /**
     * Largest distance, 0.0625 or 1/16 block, that a rebuilt point may drift from a saved world
     * point and still count as the same target; checks compare the squared form, 0.00390625, to
     * avoid square roots.
     */
    private static final double SAVED_WORLD_POINT_TOLERANCE = 0.0625;
    private static final double SAVED_WORLD_POINT_TOLERANCE_SQUARED =
            SAVED_WORLD_POINT_TOLERANCE * SAVED_WORLD_POINT_TOLERANCE;
    /**
     * Slack for rounding at span ends, applied both to projection fractions just outside 0 to 1
     * and to saved chain positions just below zero or just above chainLength.
     */
    private static final double PROJECTION_TOLERANCE = 1.0e-4;

    private FrogportAutoLinker() {
    }

    /**
     * Gate used by installCandidate that delays automatic relinks of a Frogport that had a link
     * before. The first call with no pending attempt arms a timer and returns false, and later
     * calls pass once game time reaches the armed tick. Example: a 3 second delay armed at tick
     * 1000 gives tick 1060, so a call at 1059 fails and one at 1060 passes. A successful install
     * sets the tick back to 0, so the next loss starts a fresh delay.
     */
    private static boolean automaticReconnectReady(final ServerLevel level,
                                                    final FrogportBlockEntity frogport,
                                                    final boolean bypassAutomaticReconnectDelay) {
        if (bypassAutomaticReconnectDelay) {
            return true;
        }
        // Frogports without overhaul data have nowhere to store the timer, so they never wait.
        if (!(frogport instanceof final FrogportOverhaulData data)) {
            return true;
        }
        // Only a Frogport that has an intended connection or a last known target waits; one
        // without either may link at once.
        final boolean shouldConfirmFailure =
                data.frogportOverhaul$hasIntendedConnection()
                        || data.frogportOverhaul$hasLastKnownTarget();
        if (!shouldConfirmFailure) {
            return true;
        }
        final long now = level.getGameTime();
        final long nextAttempt = data.frogportOverhaul$getNextReconnectAttemptTick();
        // A value of 0 or below means no attempt is pending. Seconds become ticks at 20 per
        // second, and Math.max keeps at least 1 tick, so a configured 0 still defers by one tick.
        if (nextAttempt <= 0L) {
            final int delayTicks = Math.max(
                    1,
                    FrogportOverhaulConfig.SERVER.automaticReconnectDelaySeconds.get() * 20
            );
            data.frogportOverhaul$setNextReconnectAttemptTick(now + delayTicks);
            data.frogportOverhaul$setRepairAction(FrogportRepairAction.CONFIRMING_FAILURE);
            data.frogportOverhaul$setVisualState(FrogportVisualState.REPAIRING);
            // notifyUpdate sends out the CONFIRMING_FAILURE and REPAIRING state before the call
            // reports not ready.
            frogport.notifyUpdate();
            return false;
        }
        return now >= nextAttempt;
    }

    /**
     * Returns the closest valid point over all loops and spans that pass the reach and range tests
     * from this Frogport, or null if none does. Loop and span points compete through
     * ChainCandidate.isBetterThan. Any candidate on excludedPath is skipped, which lets a caller
     * ask for an alternative to a given path. Both searches try to get close to the mount origin.
     */
    public static @Nullable ChainCandidate findNearestCandidate(
            final ServerLevel level,
            final FrogportBlockEntity frogport,
            @Nullable final FrogportIntendedConnection excludedPath) {
        final Vec3 frogportOrigin =
                FrogportAttachmentHelper.getMountOrigin(frogport);
        final Direction chainFacing =
                FrogportAttachmentHelper.getChainFacingDirection(frogport);
        final double allowedRange = allowedRange();

        // Combine the indexed conveyors with a scan of loaded positions around
        // the Frogport.
        final Set<BlockPos> conveyorPositions =
                new LinkedHashSet<>(LoadedChainConveyorIndex.snapshot(level));
        // The scan radius is the range rounded up plus two blocks, and never below 2. Example:
        // range 5.0 gives ceil 5 + 2 = 7, a 15 by 15 by 15 cube of 3375 positions.
        final int localRadius = Math.max(2, (int) Math.ceil(allowedRange) + 2);
        final BlockPos center = frogport.getBlockPos();
        // betweenClosed yields one mutable position that moves on each step, so a found conveyor
        // is stored as an immutable() copy.
        for (final BlockPos mutable : BlockPos.betweenClosed(
                center.offset(-localRadius, -localRadius, -localRadius),
                center.offset(localRadius, localRadius, localRadius))) {
            if (level.isLoaded(mutable)
                    && level.getBlockEntity(mutable)
                    instanceof ChainConveyorBlockEntity) {
                conveyorPositions.add(mutable.immutable());
            }
        }

        ChainCandidate best = null;
        for (final BlockPos conveyorPos : conveyorPositions) {
            // Index entries that are unloaded, or whose block entity is no longer a conveyor, are
            // removed from the index here.
            if (!level.isLoaded(conveyorPos)) {
                LoadedChainConveyorIndex.forget(level, conveyorPos);
                continue;
            }
            final BlockEntity blockEntity = level.getBlockEntity(conveyorPos);
            if (!(blockEntity instanceof final ChainConveyorBlockEntity conveyor)) {
                LoadedChainConveyorIndex.forget(level, conveyorPos);
                continue;
            }
            // Keep only loaded conveyors in the index; never load an unknown
            // chunk just to discover that it contains a conveyor.
            LoadedChainConveyorIndex.register(conveyor);

            // The mount origin is passed twice: as the point the loop search tries to get close
            // to, and as the origin of the reach and range tests.
            final ChainCandidate loopCandidate = findNearestLoopPoint(
                    conveyor,
                    frogportOrigin,
                    frogportOrigin,
                    chainFacing,
                    allowedRange
            );
            if (loopCandidate != null
                    && !matchesLogicalPath(loopCandidate, excludedPath)
                    && loopCandidate.isBetterThan(best)) {
                best = loopCandidate;
            }

            // prepareStats must run before connectionStats is read; a connection that still has no
            // stats afterwards is skipped.
            conveyor.prepareStats();
            for (final BlockPos connection : conveyor.connections) {
                // Only spans whose far end is loaded and links back are tried, so a chain with
                // only one side loaded or linked gives no span candidates.
                if (!isLoadedReciprocalConnection(level, conveyorPos, conveyor, connection)) {
                    continue;
                }
                final ChainConveyorBlockEntity.ConnectionStats stats =
                        conveyor.connectionStats.get(connection);
                if (stats == null) {
                    continue;
                }
                final ChainCandidate spanCandidate = findNearestSpanPoint(
                        conveyor,
                        connection,
                        stats,
                        frogportOrigin,
                        chainFacing,
                        allowedRange
                );
                if (spanCandidate != null
                        && !matchesLogicalPath(spanCandidate, excludedPath)
                        && spanCandidate.isBetterThan(best)) {
                    best = spanCandidate;
                }
            }
        }
        return best;
    }

    /**
     * Treats the span as the straight line from stats.start() to stats.end(). It projects the
     * reference onto that line, clamps the fraction to the ends and maps it linearly onto
     * chainLength. Example: start (0,0,0), end (4,0,0) and reference (1,3,0) give 4/16 = 0.25,
     * which with chainLength 4.2 is chain position 1.05. The conveyor's own point for that
     * position then goes through the reach and range tests.
     */
    private static @Nullable ChainCandidate findNearestSpanPoint(
            final ChainConveyorBlockEntity conveyor,
            final BlockPos connection,
            final ChainConveyorBlockEntity.ConnectionStats stats,
            final Vec3 selectionReference,
            final Direction chainFacing,
            final double allowedRange) {
        final Vec3 segment = stats.end().subtract(stats.start());
        final double segmentLengthSquared = segment.lengthSqr();
        // A zero-length span would divide by zero in the projection below.
        if (segmentLengthSquared <= EPSILON) {
            return null;
        }
        final double projection = selectionReference.subtract(stats.start()).dot(segment)
                / segmentLengthSquared;
        // Unlike the saved-target search, a reference beyond either end is not rejected but pinned
        // to that end; for example, -0.4 becomes 0.
        final double clampedProjection = Mth.clamp(projection, 0.0, 1.0);
        final float chainPosition = (float) (stats.chainLength() * clampedProjection);
        final Vec3 exactPosition =
                conveyor.getPackagePosition(chainPosition, connection);
        return createCandidateIfValid(
                conveyor.getBlockPos(),
                chainPosition,
                connection,
                exactPosition,
                selectionReference,
                chainFacing,
                allowedRange
        );
    }

    /**
     * A loop matches only a loop on the same conveyor, and a span matches only a span with the
     * same two endpoints. Connection offsets are relative, so each far end is found by adding the
     * offset to its near position. Example: excluded at (0,64,0) with offset (3,0,0) has its far
     * end at (3,64,0), so a candidate at (3,64,0) with offset (-3,0,0) matches in the reversed
     * orientation.
     */
    private static boolean matchesLogicalPath(
            final ChainCandidate candidate,
            @Nullable final FrogportIntendedConnection excluded) {
        if (excluded == null) {
            return false;
        }
        if (excluded.connection() == null) {
            return candidate.connection() == null
                    && candidate.conveyorPos().equals(excluded.conveyorPos());
        }
        // A loop candidate never matches an excluded span.
        if (candidate.connection() == null) {
            return false;
        }

        // A span may be seen from either endpoint, so accept both orientations.
        final BlockPos candidateNear = candidate.conveyorPos();
        final BlockPos candidateFar = candidateNear.offset(candidate.connection());
        final BlockPos excludedNear = excluded.conveyorPos();
        final BlockPos excludedFar = excludedNear.offset(excluded.connection());
        return candidateNear.equals(excludedNear) && candidateFar.equals(excludedFar)
                || candidateNear.equals(excludedFar) && candidateFar.equals(excludedNear);
    }

    /**
     * Finds the saved world-space target on the currently loaded Chain
     * Conveyors. A loop point is only accepted if the saved conveyor still
     * reaches the saved point within the tolerance; spans are searched from
     * both saved endpoints and, on a server, across all indexed conveyors.
     * Intentions without an exact target use the legacy chain-position lookup.
     */
    public static @Nullable ChainCandidate findIntendedCandidate(
            final Level level,
            final FrogportBlockEntity frogport,
            final FrogportIntendedConnection intended) {
        // A saved chain position that is not finite cannot be replayed in any form, so there is no
        // candidate.
        if (!intended.hasFiniteChainPosition()) {
            return null;
        }
        // Intentions without a usable saved world point fall back to replaying the stored chain
        // position.
        if (!intended.hasExactTarget()) {
            return findLegacyIntendedCandidate(level, frogport, intended);
        }
        final Vec3 savedWorldTarget = intended.exactTarget();
        if (!FrogportTargetGeometry.isFinite(savedWorldTarget)) {
            return findLegacyIntendedCandidate(level, frogport, intended);
        }
        final Vec3 frogportOrigin =
                FrogportAttachmentHelper.getMountOrigin(frogport);
        final Direction chainFacing =
                FrogportAttachmentHelper.getChainFacingDirection(frogport);
        final double allowedRange = allowedRange();

        // For a loop intention only the saved conveyor is searched: the loop point nearest the
        // saved world point is sought, while reach and range are still tested from the mount.
        if (intended.connection() == null) {
            final BlockPos conveyorPos = intended.conveyorPos();
            if (!level.isLoaded(conveyorPos)) {
                return null;
            }
            final BlockEntity blockEntity = level.getBlockEntity(conveyorPos);
            if (!(blockEntity instanceof final ChainConveyorBlockEntity conveyor)) {
                return null;
            }
            final ChainCandidate loopCandidate = findNearestLoopPoint(
                    conveyor,
                    savedWorldTarget,
                    frogportOrigin,
                    chainFacing,
                    allowedRange
            );
            // This is written as not greater than, so a point exactly 0.0625 blocks away is still
            // accepted.
            if (loopCandidate != null
                    && !(loopCandidate.exactPosition().distanceToSqr(savedWorldTarget)
                    > SAVED_WORLD_POINT_TOLERANCE_SQUARED)) {
                return loopCandidate;
            }
            return null;
        }

        final BlockPos savedSpanDirection = intended.connection();
        // Without a finite saved direction, the saved span offset's own direction is used; for
        // example, (3,0,4) becomes (0.6,0,0.8).
        Vec3 savedReferenceDirection = intended.referenceDirection();
        if (!FrogportTargetGeometry.isFinite(savedReferenceDirection)) {
            savedReferenceDirection = Vec3.atLowerCornerOf(savedSpanDirection).normalize();
        }
        final BlockPos originalNear = intended.conveyorPos();
        final BlockPos originalFar = originalNear.offset(savedSpanDirection);
        // Both saved endpoints are searched because the span may now be found from either
        // conveyor. A zero offset makes both endpoints the same, so the second search is skipped
        // then.
        ResolvedIntendedCandidate best = findBestSavedPointSpanFromEndpoint(
                level,
                originalNear,
                savedWorldTarget,
                frogportOrigin,
                chainFacing,
                allowedRange,
                savedReferenceDirection
        );
        if (!originalFar.equals(originalNear)) {
            final ResolvedIntendedCandidate fromFar = findBestSavedPointSpanFromEndpoint(
                    level,
                    originalFar,
                    savedWorldTarget,
                    frogportOrigin,
                    chainFacing,
                    allowedRange,
                    savedReferenceDirection
            );
            if (fromFar != null && (best == null || fromFar.isBetterThan(best))) {
                best = fromFar;
            }
        }
        // The index snapshot needs a ServerLevel, so other levels search only the saved endpoints.
        // This wider pass can settle on a span between different conveyors when its point lies
        // closer along the saved direction.
        if (level instanceof final ServerLevel serverLevel) {
            final ResolvedIntendedCandidate fromLoadedSpans =
                    findBestSavedPointSpanAcrossLoadedConveyors(
                            serverLevel,
                            savedWorldTarget,
                            frogportOrigin,
                            chainFacing,
                            allowedRange,
                            savedReferenceDirection
                    );
            if (fromLoadedSpans != null
                    && (best == null || fromLoadedSpans.isBetterThan(best))) {
                best = fromLoadedSpans;
            }
        }
        return best == null ? null : best.candidate();
    }

    /**
     * Replays the saved chain position on the saved conveyor through Create's own target type,
     * then tests the resulting world point for reach and range. For a span, the connection must
     * still link back, and the position must lie between 0 and chainLength, allowing
     * PROJECTION_TOLERANCE either side. Loop positions get no such bounds check here.
     */
    private static @Nullable ChainCandidate findLegacyIntendedCandidate(
            final Level level,
            final FrogportBlockEntity frogport,
            final FrogportIntendedConnection intended) {
        final BlockPos conveyorPos = intended.conveyorPos();
        if (!level.isLoaded(conveyorPos)) {
            return null;
        }
        final BlockEntity blockEntity = level.getBlockEntity(conveyorPos);
        if (!(blockEntity instanceof final ChainConveyorBlockEntity conveyor)) {
            return null;
        }
        final BlockPos connection = intended.connection();
        if (connection != null) {
            if (!isLoadedReciprocalConnection(level, conveyorPos, conveyor, connection)) {
                return null;
            }
            conveyor.prepareStats();
            final ChainConveyorBlockEntity.ConnectionStats stats =
                    conveyor.connectionStats.get(connection);
            if (stats == null
                    || intended.chainPosition() < -PROJECTION_TOLERANCE
                    || intended.chainPosition() > stats.chainLength() + PROJECTION_TOLERANCE) {
                return null;
            }
        }
        // The target stores the conveyor as an offset from the Frogport, so it must be built from
        // the Frogport's current position.
        final PackagePortTarget.ChainConveyorFrogportTarget target =
                new PackagePortTarget.ChainConveyorFrogportTarget(
                        conveyorPos.subtract(frogport.getBlockPos()),
                        intended.chainPosition(),
                        connection,
                        false
                );
        if (!target.canSupport(frogport)) {
            return null;
        }
        final Vec3 exact = target.getExactTargetLocation(
                frogport,
                level,
                frogport.getBlockPos()
        );
        return createCandidateIfValid(
                conveyorPos,
                intended.chainPosition(),
                connection,
                exact,
                FrogportAttachmentHelper.getMountOrigin(frogport),
                FrogportAttachmentHelper.getChainFacingDirection(frogport),
                allowedRange()
        );
    }

    /**
     * Tries each connection of one conveyor whose offset fits the saved reference direction and
     * whose far end is loaded and reciprocal. It finds where the saved point falls on that span
     * and keeps the result that ranks best through ResolvedIntendedCandidate. It returns null if
     * the endpoint is unloaded, is not a conveyor, or no connection yields a candidate.
     */
    private static @Nullable ResolvedIntendedCandidate findBestSavedPointSpanFromEndpoint(
            final Level level,
            final BlockPos endpointPos,
            final Vec3 savedWorldTarget,
            final Vec3 frogportOrigin,
            final Direction chainFacing,
            final double allowedRange,
            final Vec3 savedReferenceDirection) {
        if (!level.isLoaded(endpointPos)) {
            return null;
        }
        final BlockEntity blockEntity = level.getBlockEntity(endpointPos);
        if (!(blockEntity instanceof final ChainConveyorBlockEntity conveyor)) {
            return null;
        }
        // Stats are prepared once here, before any connectionStats lookup in the loop.
        conveyor.prepareStats();

        ResolvedIntendedCandidate best = null;
        for (final BlockPos connection : conveyor.connections) {
            if (!isCompatibleSpanDirection(connection, savedReferenceDirection)
                    || !isLoadedReciprocalConnection(level, endpointPos, conveyor, connection)) {
                continue;
            }
            final ChainConveyorBlockEntity.ConnectionStats stats =
                    conveyor.connectionStats.get(connection);
            if (stats == null) {
                continue;
            }
            final ChainCandidate candidate = findConnectionPointAtSavedWorldTarget(
                    conveyor,
                    connection,
                    stats,
                    savedWorldTarget,
                    savedReferenceDirection,
                    frogportOrigin,
                    chainFacing,
                    allowedRange
            );
            if (candidate == null) {
                continue;
            }
            final ResolvedIntendedCandidate resolved = resolvedCandidate(
                    candidate,
                    savedWorldTarget,
                    savedReferenceDirection
            );
            if (best == null || resolved.isBetterThan(best)) {
                best = resolved;
            }
        }
        return best;
    }

    /**
     * Runs the same per-connection search as the endpoint version over every conveyor in the
     * loaded index. Entries that are unloaded or no longer conveyors are pruned, and the rest are
     * registered again. A span can be visited from both of its ends, and both results are compared
     * through isBetterThan.
     */
    private static @Nullable ResolvedIntendedCandidate findBestSavedPointSpanAcrossLoadedConveyors(
            final ServerLevel level,
            final Vec3 savedWorldTarget,
            final Vec3 frogportOrigin,
            final Direction chainFacing,
            final double allowedRange,
            final Vec3 savedReferenceDirection) {
        final Set<BlockPos> conveyorPositions =
                new LinkedHashSet<>(LoadedChainConveyorIndex.snapshot(level));
        ResolvedIntendedCandidate best = null;
        for (final BlockPos conveyorPos : conveyorPositions) {
            if (!level.isLoaded(conveyorPos)) {
                LoadedChainConveyorIndex.forget(level, conveyorPos);
                continue;
            }
            final BlockEntity blockEntity = level.getBlockEntity(conveyorPos);
            if (!(blockEntity instanceof final ChainConveyorBlockEntity conveyor)) {
                LoadedChainConveyorIndex.forget(level, conveyorPos);
                continue;
            }
            LoadedChainConveyorIndex.register(conveyor);
            conveyor.prepareStats();
            for (final BlockPos connection : conveyor.connections) {
                if (!isCompatibleSpanDirection(connection, savedReferenceDirection)
                        || !isLoadedReciprocalConnection(
                                level,
                                conveyorPos,
                                conveyor,
                                connection
                        )) {
                    continue;
                }
                final ChainConveyorBlockEntity.ConnectionStats stats =
                        conveyor.connectionStats.get(connection);
                if (stats == null) {
                    continue;
                }
                final ChainCandidate candidate = findConnectionPointAtSavedWorldTarget(
                        conveyor,
                        connection,
                        stats,
                        savedWorldTarget,
                        savedReferenceDirection,
                        frogportOrigin,
                        chainFacing,
                        allowedRange
                );
                if (candidate == null) {
                    continue;
                }
                final ResolvedIntendedCandidate resolved = resolvedCandidate(
                        candidate,
                        savedWorldTarget,
                        savedReferenceDirection
                );
                if (best == null || resolved.isBetterThan(best)) {
                    best = resolved;
                }
            }
        }
        return best;
    }

    /**
     * The connection offset is turned into a vector and judged against the saved direction by
     * FrogportTargetGeometry's compatibility rule.
     */
    private static boolean isCompatibleSpanDirection(
            final BlockPos candidateDirection,
            final Vec3 savedReferenceDirection) {
        return FrogportTargetGeometry.isRebuiltSpanDirectionCompatible(
                savedReferenceDirection,
                Vec3.atLowerCornerOf(candidateDirection)
        );
    }

    /**
     * Projects the saved world point onto the straight span. Unlike the nearest-point search, it
     * rejects the point when it falls past either end by more than PROJECTION_TOLERANCE. Example:
     * a fraction of 1.00005 is kept and clamped to 1, giving chain position chainLength, while
     * 1.01 returns null. The conveyor's point for that position must then pass
     * FrogportTargetGeometry's projection check against the saved point, and finally the reach and
     * range tests from the mount origin.
     */
    private static @Nullable ChainCandidate findConnectionPointAtSavedWorldTarget(
            final ChainConveyorBlockEntity conveyor,
            final BlockPos connection,
            final ChainConveyorBlockEntity.ConnectionStats stats,
            final Vec3 savedWorldTarget,
            final Vec3 savedReferenceDirection,
            final Vec3 frogportOrigin,
            final Direction chainFacing,
            final double allowedRange) {
        final Vec3 segment = stats.end().subtract(stats.start());
        final double segmentLengthSquared = segment.lengthSqr();
        if (segmentLengthSquared <= EPSILON) {
            return null;
        }
        final double projection =
                savedWorldTarget.subtract(stats.start()).dot(segment)
                        / segmentLengthSquared;
        if (projection < -PROJECTION_TOLERANCE
                || projection > 1.0 + PROJECTION_TOLERANCE) {
            return null;
        }
        final double clampedProjection = Mth.clamp(projection, 0.0, 1.0);
        final float chainPosition =
                (float) (stats.chainLength() * clampedProjection);
        final Vec3 exactPosition =
                conveyor.getPackagePosition(chainPosition, connection);
        if (!FrogportTargetGeometry.isControlledRebuiltSpanProjection(
                savedWorldTarget,
                exactPosition,
                savedReferenceDirection
        )) {
            return null;
        }
        return createCandidateIfValid(
                conveyor.getBlockPos(),
                chainPosition,
                connection,
                exactPosition,
                frogportOrigin,
                chainFacing,
                allowedRange
        );
    }

    /**
     * Connections are offsets from their own conveyor, so the far conveyor must list the negated
     * offset. Example: (3,0,-1) on this side needs (-3,0,1) on the far side. Returns false when
     * this conveyor does not list the connection, or when the far position is not loaded, before
     * reading the far block entity.
     */
    private static boolean isLoadedReciprocalConnection(
            final Level level,
            final BlockPos conveyorPos,
            final ChainConveyorBlockEntity conveyor,
            final BlockPos connection) {
        if (!conveyor.connections.contains(connection)) {
            return false;
        }
        final BlockPos farConveyorPos = conveyorPos.offset(connection);
        if (!level.isLoaded(farConveyorPos)) {
            return false;
        }
        final BlockEntity farBlockEntity = level.getBlockEntity(farConveyorPos);
        return farBlockEntity instanceof final ChainConveyorBlockEntity farConveyor
                && farConveyor.connections.contains(connection.multiply(-1));
    }

    /**
     * Splits the candidate's offset from the saved point into the part along the reference
     * direction and the rest. Example: unit direction (1,0,0) and displacement (0.3,0.4,0) give a
     * longitudinal error of 0.3 and a lateral squared error of 0.25 - 0.09 = 0.16. Math.max turns
     * small negative results from floating-point rounding into 0.
     */
    private static ResolvedIntendedCandidate resolvedCandidate(
            final ChainCandidate candidate,
            final Vec3 immutableAnchor,
            final Vec3 referenceDirection) {
        // Normalised here so callers may pass a direction of any length.
        final var unitDirection = referenceDirection.normalize();
        final var displacement = candidate.exactPosition().subtract(immutableAnchor);
        final double longitudinalError =
                Math.abs(displacement.dot(unitDirection));
        final double lateralErrorSquared = Math.max(
                0.0,
                displacement.lengthSqr()
                        - longitudinalError * longitudinalError
        );
        return new ResolvedIntendedCandidate(
                candidate,
                longitudinalError,
                lateralErrorSquared
        );
    }

    /**
     * Pairs a span candidate with its errors against the saved point, so the endpoint and index
     * searches rank results the same way.
     */
    private record ResolvedIntendedCandidate(
            ChainCandidate candidate,
            double longitudinalError,
            double lateralErrorSquared) {
        private boolean isBetterThan(final ResolvedIntendedCandidate other) {
            // Error along the saved reference direction decides first; lateral
            // error only breaks ties.
            if (longitudinalError < other.longitudinalError - EPSILON) {
                return true;
            }
            if (longitudinalError > other.longitudinalError + EPSILON) {
                return false;
            }
            if (lateralErrorSquared < other.lateralErrorSquared - EPSILON) {
                return true;
            }
            if (lateralErrorSquared > other.lateralErrorSquared + EPSILON) {
                return false;
            }
            // Remaining ties fall back to the candidates' own ordering.
            return candidate.isBetterThan(other.candidate);
        }
    }

    /**
     * Builds Create's target with the conveyor stored relative to frogportPos. Example: conveyor
     * (10,64,5) and Frogport (8,64,5) give offset (2,0,0). Chain position and connection are
     * passed through as they are.
     */
    public static PackagePortTarget.ChainConveyorFrogportTarget createTarget(
            final BlockPos frogportPos,
            final ChainCandidate candidate) {
        return new PackagePortTarget.ChainConveyorFrogportTarget(
                candidate.conveyorPos().subtract(frogportPos),
                candidate.chainPosition(),
                candidate.connection(),
                false
        );
    }

    /**
     * Same as the full overload, with the reconnect delay honoured rather than bypassed.
     */
    public static boolean installCandidate(
            final ServerLevel level,
            final FrogportBlockEntity frogport,
            final ChainCandidate candidate,
            final FrogportLinkOrigin origin,
            final boolean automaticTargetSwitching,
            final FrogportRepairAction repairAction) {
        return installCandidate(
                level,
                frogport,
                candidate,
                origin,
                automaticTargetSwitching,
                repairAction,
                false
        );
    }

    /**
     * Installs a candidate as the Frogport's target and records it as the intended link. Returns
     * false, leaving the target unchanged, while the reconnect delay runs, when Create's target
     * refuses the Frogport, or when the candidate no longer resolves to its recorded point. On
     * success it resets failure tracking and the reconnect timer. If any step of the swap throws,
     * it restores the old target and returns false.
     */
    public static boolean installCandidate(
            final ServerLevel level,
            final FrogportBlockEntity frogport,
            final ChainCandidate candidate,
            final FrogportLinkOrigin origin,
            final boolean automaticTargetSwitching,
            final FrogportRepairAction repairAction,
            final boolean bypassAutomaticReconnectDelay) {
        if (!automaticReconnectReady(level, frogport, bypassAutomaticReconnectDelay)) {
            return false;
        }
        final BlockPos frogportPos = frogport.getBlockPos();
        final PackagePortTarget oldTarget = frogport.target;
        final PackagePortTarget.ChainConveyorFrogportTarget newTarget =
                createTarget(frogportPos, candidate);
        // The candidate is checked again against the live world, since it was found by an earlier
        // search.
        if (!newTarget.canSupport(frogport)
                || !isCandidateStillValid(level, frogport, candidate, newTarget)) {
            return false;
        }

        // Records whether frogport.target already points at the new target, so rollback
        // deregisters the replacement only if it was actually assigned.
        boolean newTargetAssigned = false;
        try {
            // The old target is deregistered before the new one is set up, assigned and
            // registered.
            if (oldTarget != null) {
                oldTarget.deregister(frogport, level, frogportPos);
            }
            newTarget.setup(frogport, level, frogportPos);
            frogport.target = newTarget;
            newTargetAssigned = true;
            newTarget.register(frogport, level, frogportPos);
            if (frogport instanceof final FrogportOverhaulData data) {
                data.frogportOverhaul$setLinkOrigin(origin);
                data.frogportOverhaul$setAutomaticTargetSwitching(
                        automaticTargetSwitching
                );
                data.frogportOverhaul$setFailureCount(0);
                data.frogportOverhaul$setFailedRepairRounds(0);
                data.frogportOverhaul$setVisualState(FrogportVisualState.NORMAL);
                data.frogportOverhaul$setFaultedSinceTick(0L);
                // Saving the exact position with the intended connection lets
                // findIntendedCandidate later take the exact-target path instead of the legacy
                // one.
                data.frogportOverhaul$setLastKnownTarget(candidate.exactPosition());
                data.frogportOverhaul$setIntendedConnection(
                        new FrogportIntendedConnection(
                                candidate.conveyorPos(),
                                candidate.chainPosition(),
                                candidate.connection(),
                                candidate.exactPosition()
                        )
                );
                data.frogportOverhaul$setLastHealth(FrogportHealth.HEALTHY);
                data.frogportOverhaul$setRepairAction(repairAction);
                data.frogportOverhaul$setLastRepairTick(level.getGameTime());
                // Clearing the tick means the next loss of this link arms a fresh delay in
                // automaticReconnectReady.
                data.frogportOverhaul$setNextReconnectAttemptTick(0L);
            }
            frogport.notifyUpdate();
            return true;
        } catch (RuntimeException exception) {
            FrogportOverhaul.LOGGER.error(
                    "Could not install Chain Conveyor target {} for Frogport at {}; "
                            + "restoring its original target",
                    candidate.conveyorPos(),
                    frogportPos,
                    exception
            );
            // Removing the replacement is guarded on its own, so a failure there cannot stop the
            // old target from being restored.
            if (newTargetAssigned) {
                try {
                    newTarget.deregister(frogport, level, frogportPos);
                } catch (RuntimeException cleanupException) {
                    FrogportOverhaul.LOGGER.error(
                            "Could not remove the failed replacement target for Frogport at {}",
                            frogportPos,
                            cleanupException
                    );
                }
            }
            // The old target goes back even when it is null, leaving the Frogport unlinked as it
            // was before.
            frogport.target = oldTarget;
            if (oldTarget != null) {
                try {
                    oldTarget.register(frogport, level, frogportPos);
                } catch (RuntimeException restoreException) {
                    FrogportOverhaul.LOGGER.error(
                            "Could not restore the old target for Frogport at {}",
                            frogportPos,
                            restoreException
                    );
                }
            }
            frogport.notifyUpdate();
            return false;
        }
    }

    /**
     * Confirms a candidate against the live world. The conveyor must be loaded; a span must still
     * be reciprocal with the chain position in range; and Create's target must resolve to within
     * 1/16 block of the point the candidate recorded. The reach and range tests are then run again
     * on the freshly resolved point.
     */
    private static boolean isCandidateStillValid(
            final ServerLevel level,
            final FrogportBlockEntity frogport,
            final ChainCandidate candidate,
            final PackagePortTarget.ChainConveyorFrogportTarget target) {
        final BlockPos conveyorPos = candidate.conveyorPos();
        if (!level.isLoaded(conveyorPos)) {
            return false;
        }
        final BlockEntity blockEntity = level.getBlockEntity(conveyorPos);
        if (!(blockEntity instanceof final ChainConveyorBlockEntity conveyor)) {
            return false;
        }
        final BlockPos connection = candidate.connection();
        if (connection != null) {
            if (!isLoadedReciprocalConnection(level, conveyorPos, conveyor, connection)) {
                return false;
            }
            conveyor.prepareStats();
            final ChainConveyorBlockEntity.ConnectionStats stats =
                    conveyor.connectionStats.get(connection);
            if (stats == null
                    || candidate.chainPosition() < -PROJECTION_TOLERANCE
                    || candidate.chainPosition() > stats.chainLength() + PROJECTION_TOLERANCE) {
                return false;
            }
        }
        final Vec3 exact = target.getExactTargetLocation(
                frogport,
                level,
                frogport.getBlockPos()
        );
        // A non-finite point is rejected first, because a distance involving NaN compares false
        // against the tolerance and would otherwise pass.
        if (!FrogportTargetGeometry.isFinite(exact)
                || exact.distanceToSqr(candidate.exactPosition())
                > SAVED_WORLD_POINT_TOLERANCE_SQUARED) {
            return false;
        }
        final Vec3 origin = FrogportAttachmentHelper.getMountOrigin(frogport);
        return createCandidateIfValid(
                conveyorPos,
                candidate.chainPosition(),
                connection,
                exact,
                origin,
                FrogportAttachmentHelper.getChainFacingDirection(frogport),
                allowedRange()
        ) != null;
    }

    /**
     * Read on every call, so a config change applies to the next search.
     */
    public static double allowedRange() {
        // Create's configured package port range.
        return AllConfigs.server().logistics.packagePortRange.get();
    }

    /**
     * Returns the loop point closest to selectionReference among those that pass the reach and
     * range tests from frogportOrigin, or null if no coarse sample passes. Loop chain positions
     * here are angles in degrees, starting at 0 and staying below 360.
     */
    private static @Nullable ChainCandidate findNearestLoopPoint(
            final ChainConveyorBlockEntity conveyor,
            final Vec3 selectionReference,
            final Vec3 frogportOrigin,
            final Direction chainFacing,
            final double allowedRange) {
        ChainCandidate coarseBest = null;
        double coarseReferenceDistance = Double.MAX_VALUE;
        // Only valid samples compete, so the coarse winner is the nearest reachable sample, not
        // the nearest one overall.
        for (float angle = 0.0f; angle < 360.0f; angle += LOOP_COARSE_STEP_DEGREES) {
            final Vec3 exactPosition = conveyor.getPackagePosition(angle, null);
            final ChainCandidate candidate = createCandidateIfValid(
                    conveyor.getBlockPos(),
                    angle,
                    null,
                    exactPosition,
                    frogportOrigin,
                    chainFacing,
                    allowedRange
            );
            if (candidate != null) {
                final double referenceDistance =
                        exactPosition.distanceToSqr(selectionReference);
                if (referenceDistance < coarseReferenceDistance) {
                    coarseBest = candidate;
                    coarseReferenceDistance = referenceDistance;
                }
            }
        }
        // When no coarse sample is valid, the fine window is never scanned and the result is null.
        if (coarseBest == null) {
            return null;
        }

        // The fine pass starts from the coarse result and replaces it only on a strictly smaller
        // distance, so the refined point is never farther than the coarse one.
        ChainCandidate refinedBest = coarseBest;
        double refinedReferenceDistance = coarseReferenceDistance;
        final float coarseAngle = coarseBest.chainPosition();
        for (float angle = coarseAngle - LOOP_COARSE_STEP_DEGREES;
                angle <= coarseAngle + LOOP_COARSE_STEP_DEGREES;
                angle += LOOP_FINE_STEP_DEGREES) {
            // Window angles can fall below 0 or reach 360 and more; for example, a coarse 0 gives
            // -5 to 5. Each is passed through wrapAngle, and the wrapped value is what the
            // candidate stores.
            final float wrappedAngle = conveyor.wrapAngle(angle);
            final Vec3 exactPosition = conveyor.getPackagePosition(wrappedAngle, null);
            final ChainCandidate candidate = createCandidateIfValid(
                    conveyor.getBlockPos(),
                    wrappedAngle,
                    null,
                    exactPosition,
                    frogportOrigin,
                    chainFacing,
                    allowedRange
            );
            if (candidate != null) {
                final double referenceDistance =
                        exactPosition.distanceToSqr(selectionReference);
                if (referenceDistance < refinedReferenceDistance) {
                    refinedBest = candidate;
                    refinedReferenceDistance = referenceDistance;
                }
            }
        }
        return refinedBest;
    }

    /**
     * Acceptance test for every candidate built here: the point must pass the mount reach check
     * for chainFacing and lie within allowedRange of the mount origin. Example with range 5: a
     * squared distance of 24 is accepted and 26 is rejected. Positions are stored as immutable()
     * copies, and the squared distance is stored in the candidate.
     */
    private static @Nullable ChainCandidate createCandidateIfValid(
            final BlockPos conveyorPos,
            final float chainPosition,
            @Nullable final BlockPos connection,
            final Vec3 exactPosition,
            final Vec3 frogportOrigin,
            final Direction chainFacing,
            final double allowedRange) {
        final Vec3 difference = exactPosition.subtract(frogportOrigin);
        if (!FrogportAttachmentHelper.isTargetWithinMountReach(
                frogportOrigin,
                chainFacing,
                exactPosition)) {
            return null;
        }
        final double distanceSquared = difference.lengthSqr();
        if (distanceSquared > allowedRange * allowedRange) {
            return null;
        }
        return new ChainCandidate(
                conveyorPos.immutable(),
                chainPosition,
                connection == null ? null : connection.immutable(),
                exactPosition,
                distanceSquared
        );
    }
}
