// Stand-in for Minecraft's ClientLevel: the client's copy of a server level, kept in step by the server's block and block entity updates.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import dev.engine_room.flywheel.api.visualization.VisualizationManager;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientLevel extends Level implements ServerLevel.SyncListener {
    private final ServerLevel serverLevel;

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel.dimension(), true);
        this.serverLevel = serverLevel;
        this.gameTime = serverLevel.getGameTime();
    }

    /** A block changed on the server: the client sets the same state, making or dropping its block entity. */
    @Override
    public void blockChanged(BlockPos pos, BlockState state) {
        BlockEntity before = getBlockEntity(pos);
        setBlock(pos.immutable(), state, Block.UPDATE_CLIENTS);
        BlockEntity after = getBlockEntity(pos);
        if (before != after) {
            VisualizationManager visualization = VisualizationManager.get(this);
            if (visualization != null && before != null) {
                visualization.blockEntities().queueRemove(before);
            }
            if (visualization != null && after != null) {
                visualization.blockEntities().queueAdd(after);
            }
        }
    }

    /** A server block entity sent its update tag: the client block entity at that place reads it. */
    @Override
    public void blockEntityData(BlockPos pos, CompoundTag updateTag) {
        BlockEntity blockEntity = getBlockEntity(pos);
        if (blockEntity != null) {
            blockEntity.handleUpdateTag(updateTag, registryAccess());
        }
    }

    /** The client's block entities in loaded chunks. */
    public List<BlockEntity> blockEntitiesLoaded() {
        List<BlockEntity> loaded = new ArrayList<>();
        for (LevelChunk chunk : loadedChunks()) {
            loaded.addAll(chunk.getBlockEntities().values());
        }
        return loaded;
    }

    /** One client tick: the time follows the server's and the client block entities tick. */
    public void tickClient() {
        gameTime = serverLevel.getGameTime();
        tickBlockEntities();
    }
}
