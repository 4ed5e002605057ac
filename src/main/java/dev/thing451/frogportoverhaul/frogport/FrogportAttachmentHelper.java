package dev.thing451.frogportoverhaul.frogport;

import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/**
 * Centralizes the two mount modes used by Frogports: downward/canopy mode and side-wall mode.
 */
public final class FrogportAttachmentHelper {
	public static final String NBT_KEY = "FrogportOverhaulAttachmentDirection";

	/** How far behind the mount origin, opposite the chain-facing direction, a side mount may still reach. */
	public static final double SIDE_MOUNT_BACK_REACH_FROM_ORIGIN = 1.5D;

	/**
	 * Tolerance so a target lying exactly on the reach boundary still passes despite
	 * floating-point rounding.
	 */
	private static final double REACH_EPSILON = 1.0e-7D;

	private FrogportAttachmentHelper() {
	}

	/**
	 * Block entities without the accessor, or with no stored direction, count as floor mounts
	 * (DOWN).
	 */
	public static Direction getAttachmentDirection(FrogportBlockEntity frogport) {
		if (frogport instanceof FrogportAttachmentAccessor accessor) {
			Direction direction = accessor.frogportOverhaul$getAttachmentDirection();
			return direction == null ? Direction.DOWN : direction;
		}
		return Direction.DOWN;
	}

	/** The direction from the Frogport toward the chain. */
	public static Direction getChainFacingDirection(FrogportBlockEntity frogport) {
		return getAttachmentDirection(frogport).getOpposite();
	}

	/**
	 * Returns the mount origin: the block center shifted half a block toward the attachment side.
	 */
	public static Vec3 getMountOrigin(FrogportBlockEntity frogport) {
		return getMountOrigin(frogport.getBlockPos(), getAttachmentDirection(frogport));
	}

	/** Mount-origin overload for callers without a block entity. */
	public static Vec3 getMountOrigin(BlockPos frogportPos, Direction attachmentDirection) {
		Direction safeAttachment = attachmentDirection == null ? Direction.DOWN : attachmentDirection;
		// Attachment NORTH at (10,64,10): center (10.5,64.5,10.5) plus (0,0,-0.5) gives
		// (10.5,64.5,10.0), the face on the attachment side.
		Vec3 attachmentOffset = Vec3.atLowerCornerOf(safeAttachment.getNormal()).scale(0.5D);
		return Vec3.atCenterOf(frogportPos).add(attachmentOffset);
	}

	/**
	 * Checks whether an exact point is reachable from a Frogport mount.
	 * Side mounts accept points up to 1.5 blocks behind the mount origin; other mounts only accept points on the chain side.
	 */
	public static boolean isTargetWithinMountReach(FrogportBlockEntity frogport, Vec3 exactTarget) {
		return isTargetWithinMountReach(
			getMountOrigin(frogport),
			getChainFacingDirection(frogport),
			exactTarget
		);
	}

	/** Shared mount-reach predicate for callers with or without a block entity. */
	public static boolean isTargetWithinMountReach(
		Vec3 mountOrigin,
		Direction chainFacingDirection,
		Vec3 exactTarget
	) {
		// Null defaults to UP, the chain-facing side of the default DOWN attachment.
		Direction safeChainFacing = chainFacingDirection == null ? Direction.UP : chainFacingDirection;
		Vec3 outward = Vec3.atLowerCornerOf(safeChainFacing.getNormal());
		// Horizontal chain facing means a side mount, so targets up to 1.5 blocks behind the
		// origin pass. Vertical mounts need the target on the chain side or level with the origin.
		double minimumOutwardDistance = safeChainFacing.getAxis().isHorizontal() ? -SIDE_MOUNT_BACK_REACH_FROM_ORIGIN : 0.0D;
		// Projection onto the outward axis. For chain facing EAST with origin x=10.0, a target at
		// x=8.6 gives -1.4, which is at least -1.5, so it passes.
		return exactTarget.subtract(mountOrigin).dot(outward) >= minimumOutwardDistance - REACH_EPSILON;
	}
}
