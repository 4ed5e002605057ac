// Stand-in for Minecraft's LevelChunkSection: the 16x16x16 block states of a chunk section (air until first set).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private BlockState[] states;

    public BlockState getBlockState(int x, int y, int z) {
        return states == null ? Blocks.AIR.defaultBlockState() : states[index(x, y, z)];
    }

    /** Sets a state by section-local coordinates and returns the previous one. */
    public BlockState setBlockState(int x, int y, int z, BlockState state, boolean useLocks) {
        if (states == null) {
            if (state.isAir()) {
                return state;
            }
            states = new BlockState[4096];
            java.util.Arrays.fill(states, Blocks.AIR.defaultBlockState());
        }
        int index = index(x, y, z);
        BlockState previous = states[index];
        states[index] = state;
        return previous;
    }

    public boolean hasOnlyAir() {
        if (states != null) {
            for (BlockState state : states) {
                if (!state.isAir()) {
                    return false;
                }
            }
        }
        return true;
    }

    private static int index(int x, int y, int z) {
        return (y & 15) << 8 | (z & 15) << 4 | (x & 15);
    }
}
