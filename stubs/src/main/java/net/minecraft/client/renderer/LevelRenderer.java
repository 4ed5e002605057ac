// Stand-in for Minecraft's LevelRenderer: remembers the blocks marked for re-rendering.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class LevelRenderer {
    /** One block marked dirty, with its new state. */
    public record DirtyBlock(BlockPos pos, BlockState newState) {
    }

    private final List<DirtyBlock> dirtyBlocks = new ArrayList<>();

    public void setBlockDirty(BlockPos pos, BlockState oldState, BlockState newState) {
        dirtyBlocks.add(new DirtyBlock(pos.immutable(), newState));
    }

    public List<DirtyBlock> getDirtyBlocks() {
        return dirtyBlocks;
    }
}
