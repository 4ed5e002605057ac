/*
 * Decides whether the block beside a frogport, in a given direction, offers an item-handler
 * capability on its face toward the frogport. Another frogport in that spot never counts as
 * storage.
 */
package dev.thing451.frogportoverhaul.frogport;

import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

public final class FrogportStorageAttachmentHelper {

	private FrogportStorageAttachmentHelper() {
	}

	public static boolean isStorage(LevelAccessor level, BlockPos frogportPos, Direction direction) {
		// Any accessor that is not a full Level, such as a world-generation region, returns false.
		return level instanceof Level concreteLevel && isStorage(concreteLevel, frogportPos, direction);
	}

	public static boolean isStorage(Level level, BlockPos frogportPos, Direction direction) {
		if (level == null || frogportPos == null || direction == null) {
			return false;
		}
		BlockPos storagePos = frogportPos.relative(direction);
		BlockEntity blockEntity = level.getBlockEntity(storagePos);
		// A neighbouring frogport is rejected before the capability lookup, even if it exposes an
		// item handler.
		if (blockEntity instanceof FrogportBlockEntity) {
			return false;
		}

		// Queries the neighbour's face that points back at the frogport: for direction NORTH, that
		// is the neighbour's SOUTH side.
		IItemHandler storage = level.getCapability(Capabilities.ItemHandler.BLOCK, storagePos, direction.getOpposite());
		return storage != null;
	}
}
