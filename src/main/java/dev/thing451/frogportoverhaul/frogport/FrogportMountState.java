/*
 * Reads and writes the frogport_attachment direction property on Frogport block states, where DOWN
 * means floor-mounted.
 */
package dev.thing451.frogportoverhaul.frogport;

import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Thin wrapper around the block state's physical attachment hint.
 */
public final class FrogportMountState {
	public static final DirectionProperty ATTACHMENT =
		DirectionProperty.create("frogport_attachment");

	private FrogportMountState() {
	}

	public static Direction get(BlockState state) {
		// Null states, blocks other than Frogports and states without the property all read as
		// DOWN, so isMounted is false for them.
		if (state == null
			|| !(state.getBlock() instanceof FrogportBlock)
			|| !state.hasProperty(ATTACHMENT))
			return Direction.DOWN;

		return state.getValue(ATTACHMENT);
	}

	public static boolean isMounted(BlockState state) {
		return get(state) != Direction.DOWN;
	}

	/**
	 * Updates the block state's attachment property on the server when it differs from the given direction.
	 */
	public static void synchronize(Level level, BlockPos pos, Direction direction) {
		// Writes happen only on the server, and a null direction is stored as DOWN.
		if (level == null || level.isClientSide())
			return;

		Direction safeDirection = direction == null ? Direction.DOWN : direction;
		BlockState state = level.getBlockState(pos);
		// The write is skipped when the stored value already matches, so repeated calls cause no
		// block update or neighbor notifications.
		if (!(state.getBlock() instanceof FrogportBlock)
			|| !state.hasProperty(ATTACHMENT)
			|| state.getValue(ATTACHMENT) == safeDirection)
			return;

		// UPDATE_ALL notifies neighbors and sends the changed state to clients.
		level.setBlock(pos, state.setValue(ATTACHMENT, safeDirection), Block.UPDATE_ALL);
	}
}
