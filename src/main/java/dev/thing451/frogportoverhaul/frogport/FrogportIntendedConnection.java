package dev.thing451.frogportoverhaul.frogport;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The Frogport's actual server-side intent: which rail it talks to and where on that rail the port stands.
 *
 * <p>The chain position is stored as a floating-point coordinate instead of an integer conveyor/segment index.
 */
public record FrogportIntendedConnection(
	BlockPos conveyorPos,
	float chainPosition,
	@Nullable BlockPos connection,
	@Nullable Vec3 exactTarget,
	@Nullable Vec3 referenceDirection
) {
	/**
	 * A squared length of 1e-12 or less (length of 1e-6 or less) counts as no direction.
	 */
	private static final double DIRECTION_EPSILON_SQUARED = 1.0e-12D;
	private static final double UNIT_DIRECTION_TOLERANCE = 1.0e-12D;

	/**
	 * conveyorPos must be non-null. A non-finite exact target becomes null, and the stored
	 * direction is either null or unit length.
	 */
	public FrogportIntendedConnection {
		conveyorPos = conveyorPos.immutable();
		connection = connection == null ? null : connection.immutable();
		exactTarget = FrogportTargetGeometry.isFinite(exactTarget) ? exactTarget : null;
		referenceDirection = normalizeDirection(referenceDirection);

		// Without a usable direction, fall back to the direction of the connection offset.
		if (referenceDirection == null && connection != null) {
			// A connection offset of (3,0,4) gives (0.6,0,0.8). A zero offset leaves the direction
			// null.
			referenceDirection = normalizeDirection(Vec3.atLowerCornerOf(connection));
		}
	}

	public FrogportIntendedConnection(
		BlockPos conveyorPos,
		float chainPosition,
		@Nullable BlockPos connection,
		@Nullable Vec3 exactTarget
	) {
		this(conveyorPos, chainPosition, connection, exactTarget, null);
	}

	/** Intent without an exact target or reference direction. */
	public FrogportIntendedConnection(BlockPos conveyorPos, float chainPosition, @Nullable BlockPos connection) {
		this(conveyorPos, chainPosition, connection, null, null);
	}

	/**
	 * chainPosition is not sanitized by the constructor, so NaN or infinite values survive and
	 * must be checked here.
	 */
	public boolean hasFiniteChainPosition() {
		return Float.isFinite(this.chainPosition);
	}

	public boolean hasExactTarget() {
		return this.exactTarget != null;
	}

	public boolean hasReferenceDirection() {
		return this.referenceDirection != null;
	}

	private static @Nullable Vec3 normalizeDirection(@Nullable Vec3 direction) {
		if (!FrogportTargetGeometry.isFinite(direction))
			return null;

		double lengthSquared = direction.lengthSqr();
		if (lengthSquared <= DIRECTION_EPSILON_SQUARED)
			return null;

		// Vectors that are already unit length are kept unchanged.
		if (Math.abs(lengthSquared - 1.0D) <= UNIT_DIRECTION_TOLERANCE)
			return direction;

		// Scaling by 1/length; (0,2,0) becomes (0,1,0).
		return direction.scale(1.0D / Math.sqrt(lengthSquared));
	}
}
