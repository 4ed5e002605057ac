// Stand-in for Minecraft's LevelAccessor: a level that can be read and written.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
}
