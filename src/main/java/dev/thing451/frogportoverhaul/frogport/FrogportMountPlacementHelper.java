package dev.thing451.frogportoverhaul.frogport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Mount-side decisions for placement and restoration.
 */
public final class FrogportMountPlacementHelper {
	private FrogportMountPlacementHelper() {
	}

	/**
	 * Mounts against the clicked face; without a placement context the Frogport stands on the floor.
	 */
	public static Direction fromPlacementContext(@Nullable BlockPlaceContext context) {
		// The stored direction points from the Frogport toward its support, the reverse of the
		// clicked face.
		if (context == null || context.getClickedFace() == null)
			return Direction.DOWN;

		// Clicking the top of a block gives face UP, so the result is DOWN, a floor mount.
		return context.getClickedFace().getOpposite();
	}

	/**
	 * Derives the mount side from a hit result, only if the hit matches the prospective Frogport position.
	 */
	public static Direction fromHitResult(@Nullable BlockPos prospectiveFrogportPos, @Nullable BlockHitResult hitResult) {
		// Missing inputs fall back to a floor mount.
		if (prospectiveFrogportPos == null || hitResult == null)
			return Direction.DOWN;

		Direction clickedFace = hitResult.getDirection();
		BlockPos hitPos = hitResult.getBlockPos();
		BlockPos adjacentPlacement = hitPos.relative(clickedFace);

		// Accept replacing the clicked block as well as placing against its selected face.
		if (prospectiveFrogportPos.equals(adjacentPlacement) || prospectiveFrogportPos.equals(hitPos))
			return clickedFace.getOpposite();

		// The hit refers to some other block, so it says nothing about this position's mount side.
		return Direction.DOWN;
	}
}
