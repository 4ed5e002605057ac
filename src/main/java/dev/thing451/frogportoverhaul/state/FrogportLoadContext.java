/*
 * Snapshots the few frogport facts that the state readers use to choose fallbacks: whether it
 * accepts packages, whether it has a target, whether it carries the jeb marker, and its position.
 * defaults() describes a frogport that accepts packages, has no target and sits at the origin.
 */
package dev.thing451.frogportoverhaul.state;

import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import dev.thing451.frogportoverhaul.frogport.JebFrogportColors;

import net.minecraft.core.BlockPos;

/**
 * Context copied from the frogport for reading its saved data.
 */
record FrogportLoadContext(
	boolean acceptsPackages,
	boolean hasCurrentTarget,
	boolean hasJebMarker,
	BlockPos blockPos
) {

	static FrogportLoadContext from(FrogportBlockEntity frogport) {
		return new FrogportLoadContext(
			frogport.acceptsPackages,
			frogport.target != null,
			JebFrogportColors.hasJebMarker(frogport),
			frogport.getBlockPos()
		);
	}

	static FrogportLoadContext defaults() {
		return new FrogportLoadContext(true, false, false, BlockPos.ZERO);
	}
}
