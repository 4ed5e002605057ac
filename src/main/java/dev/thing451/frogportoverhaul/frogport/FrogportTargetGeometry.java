package dev.thing451.frogportoverhaul.frogport;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Shared coordinate tolerances for Frogport conveyor targets.
 */
public final class FrogportTargetGeometry {
	/**
	 * This is a squared value, so the real distance tolerance is 1.0e-6 blocks.
	 */
	private static final double SAME_POINT_EPSILON_SQUARED = 1.0e-12;

	/** Maximum distance between a persisted coordinate and the live conveyor. */
	public static final double SAVED_TARGET_MATCH_TOLERANCE = 0.0625;
	/**
	 * Comparing against 0.0625² = 0.00390625 avoids a square root.
	 */
	public static final double SAVED_TARGET_MATCH_TOLERANCE_SQUARED =
		SAVED_TARGET_MATCH_TOLERANCE * SAVED_TARGET_MATCH_TOLERANCE;

	/** Maximum angle between the reference direction and a rebuilt span's direction. */
	public static final double REBUILT_SPAN_MAX_ANGLE_DEGREES = 2.0;
	/**
	 * cos(2°) ≈ 0.99939. A normalized dot product at or above this means the two directions are
	 * within 2 degrees.
	 */
	public static final double REBUILT_SPAN_MIN_DIRECTION_DOT =
		Math.cos(Math.toRadians(REBUILT_SPAN_MAX_ANGLE_DEGREES));

	/** Limits on how far a rebuilt span's resolved point may lie from the anchor. */
	public static final double REBUILT_SPAN_MAX_LATERAL_SHIFT = 0.25;
	public static final double REBUILT_SPAN_MAX_LATERAL_SHIFT_SQUARED =
		REBUILT_SPAN_MAX_LATERAL_SHIFT * REBUILT_SPAN_MAX_LATERAL_SHIFT;
	public static final double REBUILT_SPAN_MAX_LONGITUDINAL_SHIFT = 0.0625;

	private FrogportTargetGeometry() {
	}

	public static boolean isFinite(@Nullable Vec3 point) {
		return point != null
			&& Double.isFinite(point.x)
			&& Double.isFinite(point.y)
			&& Double.isFinite(point.z);
	}

	/**
	 * Equal within floating-point round-off. Do not replace this with {@link #matchesSavedTarget}.
	 */
	public static boolean samePoint(@Nullable Vec3 first, @Nullable Vec3 second) {
		// Reference equality also treats two nulls as the same point.
		if (first == second) {
			return true;
		}
		return isFinite(first)
			&& isFinite(second)
			&& first.distanceToSqr(second) <= SAME_POINT_EPSILON_SQUARED;
	}

	public static boolean matchesSavedTarget(@Nullable Vec3 activeTarget, @Nullable Vec3 savedTarget) {
		return isFinite(activeTarget)
			&& isFinite(savedTarget)
			&& activeTarget.distanceToSqr(savedTarget) <= SAVED_TARGET_MATCH_TOLERANCE_SQUARED;
	}

	public static boolean sameDirection(@Nullable Vec3 first, @Nullable Vec3 second) {
		if (first == second) {
			return true;
		}
		// Zero-length vectors cannot be normalized, so they never match.
		if (!isFinite(first) || !isFinite(second)
			|| first.lengthSqr() <= SAME_POINT_EPSILON_SQUARED
			|| second.lengthSqr() <= SAME_POINT_EPSILON_SQUARED) {
			return false;
		}
		double cosine = Math.abs(first.normalize().dot(second.normalize()));
		// Accept only an identical axis (either orientation) within normalization round-off.
		return cosine >= 1.0 - 1.0e-12;
	}

	public static boolean isRebuiltSpanDirectionCompatible(@Nullable Vec3 referenceDirection,
		@Nullable Vec3 candidateDirection) {
		if (!isFinite(referenceDirection) || !isFinite(candidateDirection)
			|| referenceDirection.lengthSqr() <= SAME_POINT_EPSILON_SQUARED
			|| candidateDirection.lengthSqr() <= SAME_POINT_EPSILON_SQUARED) {
			return false;
		}
		// Taking the absolute value accepts a reversed span, so 178° passes just like 2°.
		double cosine = referenceDirection.normalize().dot(candidateDirection.normalize());
		return Math.abs(cosine) >= REBUILT_SPAN_MIN_DIRECTION_DOT;
	}

	/**
	 * Accepts a resolved point only when its offset from the anchor stays within the longitudinal
	 * and lateral limits measured along the reference direction.
	 */
	public static boolean isControlledRebuiltSpanProjection(Vec3 immutableAnchor, Vec3 resolvedPoint,
		Vec3 referenceDirection) {
		if (!isFinite(immutableAnchor) || !isFinite(resolvedPoint) || !isFinite(referenceDirection)
			|| referenceDirection.lengthSqr() <= SAME_POINT_EPSILON_SQUARED) {
			return false;
		}

		Vec3 direction = referenceDirection.normalize();
		Vec3 offset = resolvedPoint.subtract(immutableAnchor);
		// The shift may lie either way along the direction.
		double projection = Math.abs(offset.dot(direction));
		if (projection > REBUILT_SPAN_MAX_LONGITUDINAL_SHIFT) {
			return false;
		}
		// Pythagoras gives the lateral distance. For an offset of (0.05, 0.2, 0) along x, the
		// projection is 0.05 and lateral² is 0.04, which is within 0.0625. Round-off can make
		// lateral² slightly negative, so it is clamped at zero.
		double lateralSquared = offset.lengthSqr() - projection * projection;
		return Math.max(0.0, lateralSquared) <= REBUILT_SPAN_MAX_LATERAL_SHIFT_SQUARED;
	}

	/** Squared distance from a point to the closest point on the segment. */
	public static double distanceToSegmentSquared(Vec3 point, Vec3 start, Vec3 end) {
		Vec3 segment = end.subtract(start);
		double lengthSquared = segment.lengthSqr();
		// A degenerate segment is measured as a single point.
		if (lengthSquared <= SAME_POINT_EPSILON_SQUARED) {
			return point.distanceToSqr(start);
		}

		double rawProgress = point.subtract(start).dot(segment) / lengthSquared;
		// Clamping keeps the nearest point on the segment rather than on the infinite line. For a
		// segment from (0,0,0) to (2,0,0) and the point (3,1,0), progress 1.5 clamps to 1, giving
		// a squared distance of 2.
		double progress = Math.max(0.0, Math.min(1.0, rawProgress));
		Vec3 nearest = start.add(segment.scale(progress));
		return point.distanceToSqr(nearest);
	}

}
