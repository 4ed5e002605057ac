// Stand-in for Minecraft's ChunkAccess: a 16x16 column of sections and the block entities in it.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkAccess implements LevelHeightAccessor {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor heightAccessor;
    protected final LevelChunkSection[] sections;
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    protected ChunkAccess(ChunkPos chunkPos, LevelHeightAccessor heightAccessor) {
        this.chunkPos = chunkPos;
        this.heightAccessor = heightAccessor;
        this.sections = new LevelChunkSection[heightAccessor.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection();
        }
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) {
            return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        }
        return sections[getSectionIndex(pos.getY())].getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }

    @Override
    public int getMinBuildHeight() {
        return heightAccessor.getMinBuildHeight();
    }

    @Override
    public int getHeight() {
        return heightAccessor.getHeight();
    }
}
