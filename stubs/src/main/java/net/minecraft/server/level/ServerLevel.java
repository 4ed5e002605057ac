// Stand-in for Minecraft's ServerLevel: the server's level; ticks, loads and unloads chunks (posting ChunkEvent), saves them and syncs changes to a client.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level {
    /** Receives what the server sends clients; set by the integrated game, null on a dedicated server. */
    @Nullable
    public SyncListener syncListener;
    private final MinecraftServer server;
    private final Map<Long, CompoundTag> unloadedChunks = new HashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    /** One level tick: game time, due block ticks, block entities. */
    public void tick() {
        // Only game time, scheduled ticks and block entities advance here. Minecraft's level also
        // ticks entities, weather and random block ticks.
        gameTime++;
        runScheduledTicks();
        tickBlockEntities();
    }

    /** Loads a missing chunk from its saved form (or makes an empty one) and posts ChunkEvent.Load. */
    @Override
    protected LevelChunk loadOrCreateChunk(ChunkPos pos) {
        CompoundTag saved = unloadedChunks.remove(pos.toLong());
        LevelChunk chunk = new LevelChunk(this, pos);
        chunks.put(pos.toLong(), chunk);
        if (saved != null) {
            chunk.load(saved);
        }
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, this));
        return chunk;
    }

    public LevelChunk loadChunk(ChunkPos pos) {
        return getChunk(pos.x, pos.z);
    }

    /** Posts ChunkEvent.Unload, then keeps the chunk in saved form until it loads again; isLoaded is false meanwhile. */
    public void unloadChunk(ChunkPos pos) {
        LevelChunk chunk = chunks.get(pos.toLong());
        if (chunk == null) {
            return;
        }
        NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(chunk, this));
        unloadedChunks.put(pos.toLong(), chunk.save());
        chunks.remove(pos.toLong());
        for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
            blockEntity.onChunkUnloaded();
            blockEntity.setRemoved();
        }
    }

    /** Every chunk (loaded or not) in saved form, and the game time. */
    public CompoundTag saveChunks() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        chunks.values().forEach(chunk -> list.add(chunk.save()));
        unloadedChunks.values().forEach(saved -> list.add(saved.copy()));
        tag.put("chunks", list);
        tag.putLong("Time", gameTime);
        return tag;
    }

    /** Loads saved chunks into this level (each posting ChunkEvent.Load), as when a world is opened again. */
    public void loadChunks(CompoundTag tag) {
        gameTime = tag.getLong("Time");
        ListTag list = tag.getList("chunks", Tag.TAG_COMPOUND);
        List<ChunkPos> positions = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag saved = list.getCompound(i);
            ChunkPos pos = new ChunkPos(saved.getInt("xPos"), saved.getInt("zPos"));
            unloadedChunks.put(pos.toLong(), saved.copy());
            positions.add(pos);
        }
        positions.forEach(this::loadChunk);
        // the client is sent the loaded chunks' blocks (and block entity update tags), as a joining player is
        for (int i = 0; i < list.size(); i++) {
            ListTag blocks = list.getCompound(i).getList("blocks", Tag.TAG_COMPOUND);
            for (int j = 0; j < blocks.size(); j++) {
                BlockPos pos = BlockPos.of(blocks.getCompound(j).getLong("pos"));
                sendBlockUpdated(pos, getBlockState(pos), getBlockState(pos), Block.UPDATE_CLIENTS);
            }
        }
    }

    /** Sends the block state at pos and its block entity's update tag to the client, if one listens. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        if (syncListener == null) {
            return;
        }
        // The change goes to the listener at once. Minecraft records changed blocks and sends them
        // in batches during the chunk tick.
        syncListener.blockChanged(pos, getBlockState(pos));
        BlockEntity blockEntity = getBlockEntity(pos);
        if (blockEntity != null) {
            // The update tag is sent for every block entity. Minecraft sends only what
            // getUpdatePacket returns, which is null unless a block entity overrides it.
            syncListener.blockEntityData(pos, blockEntity.getUpdateTag(registryAccess()));
        }
    }

    public interface SyncListener {
        void blockChanged(BlockPos pos, BlockState state);

        void blockEntityData(BlockPos pos, CompoundTag updateTag);
    }
}
