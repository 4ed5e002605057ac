// Stand-in for Minecraft's LevelReader: a level that can be read.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
}
