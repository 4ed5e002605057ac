// Stand-in for Minecraft's Level: a dimension's chunks of blocks and block entities, block updates, redstone signals and ticking.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps chunks in a map, making empty ones on demand, and block ticks in a plain list run by
 * runScheduledTicks; block changes, neighbour updates and redstone reads call block hooks
 * directly, without the lighting, heightmaps, entities or chunk saving of Minecraft's Level.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD =
        ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    private static final Logger LOGGER = LoggerFactory.getLogger(Level.class);
    private static final Direction[] UPDATE_ORDER =
        {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
    public final RandomSource random = RandomSource.create();
    protected final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    protected long gameTime;
    /** The sounds played in this level, in order. */
    public final List<PlayedSound> playedSounds = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        Bootstrap.bootStrap();
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    /**
     * The build range is fixed at -64 and 384 blocks here, unlike Minecraft, where the dimension
     * type sets it.
     */
    @Override
    public int getMinBuildHeight() {
        return -64;
    }

    @Override
    public int getHeight() {
        return 384;
    }

    // ---- chunks

    /** The chunk at chunk coordinates, loaded (or made) when it is not loaded. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(chunkX, chunkZ));
        return chunk != null ? chunk : loadOrCreateChunk(new ChunkPos(chunkX, chunkZ));
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Makes a missing chunk: empty here; a server level reads its saved form. */
    protected LevelChunk loadOrCreateChunk(ChunkPos pos) {
        LevelChunk chunk = new LevelChunk(this, pos);
        chunks.put(pos.toLong(), chunk);
        return chunk;
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.containsKey(ChunkPos.asLong(chunkX, chunkZ));
    }

    public boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos.getY()) && hasChunkAt(pos);
    }

    public Iterable<LevelChunk> loadedChunks() {
        return new ArrayList<>(chunks.values());
    }

    // ---- blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return isOutsideBuildHeight(pos.getY()) ? Blocks.AIR.defaultBlockState() : getChunkAt(pos).getBlockState(pos);
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return isOutsideBuildHeight(pos.getY()) ? null : getChunkAt(pos).getBlockEntity(pos);
    }

    public void removeBlockEntity(BlockPos pos) {
        if (!isOutsideBuildHeight(pos.getY())) {
            getChunkAt(pos).removeBlockEntity(pos);
        }
    }

    /** Saving writes every chunk, so nothing needs marking. */
    public void blockEntityChanged(BlockPos pos) {
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    /** Sets a state: flag 1 notifies the neighbours, flag 2 sends the change to clients, 64 marks a piston move. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY())) {
            return false;
        }
        BlockState old = getChunkAt(pos).setBlockState(pos, state, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        if (old == null) {
            return false;
        }
        if (getBlockState(pos) == state) {
            if ((flags & Block.UPDATE_CLIENTS) != 0 && (!clientSide || (flags & Block.UPDATE_INVISIBLE) == 0)) {
                sendBlockUpdated(pos, old, state, flags);
            }
            // Flag 1 only sends neighbour updates here; unlike Minecraft, no neighbour shape
            // updates are made whatever the flags, and a block with an analog output does not also
            // trigger updateNeighbourForOutputSignal.
            if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
                updateNeighborsAt(pos, old.getBlock());
            }
        }
        return true;
    }

    /** Tells clients of a block change (and the block entity's update tag); nothing to do on a client. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Posts BlockEvent.NeighborNotifyEvent for all sides; unless cancelled, each neighbour hears of the change. */
    public void updateNeighborsAt(BlockPos pos, Block changed) {
        BlockEvent.NeighborNotifyEvent event =
            new BlockEvent.NeighborNotifyEvent(this, pos, getBlockState(pos), EnumSet.allOf(Direction.class));
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            return;
        }
        for (Direction direction : UPDATE_ORDER) {
            neighborChanged(pos.relative(direction), changed, pos);
        }
    }

    public void neighborChanged(BlockPos pos, Block changed, BlockPos fromPos) {
        if (isLoaded(pos)) {
            // The neighbour's handler runs at once, so updates nest as deep as the chain goes;
            // Minecraft queues them through the level's neighbour updater, which caps the chain.
            getBlockState(pos).handleNeighborChanged(this, pos, changed, fromPos, false);
        }
    }

    /** Tells the four horizontal neighbours that this block's output (comparator) signal changed. */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block changed) {
        // Only the four neighbours are told here; Minecraft also reaches through a solid neighbour
        // to a comparator behind it.
        for (Direction direction : UPDATE_ORDER) {
            if (direction.getAxis().isHorizontal()) {
                neighborChanged(pos.relative(direction), changed, pos);
            }
        }
    }

    // ---- redstone

    /** The signal the block at pos gives toward direction; a full block carries the strong signals it receives. */
    public int getSignal(BlockPos pos, Direction direction) {
        BlockState state = getBlockState(pos);
        int signal = state.getSignal(this, pos, direction);
        return state.isRedstoneConductor(this, pos) ? Math.max(signal, getDirectSignalTo(pos)) : signal;
    }

    public int getDirectSignal(BlockPos pos, Direction direction) {
        return getBlockState(pos).getDirectSignal(this, pos, direction);
    }

    public int getDirectSignalTo(BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values()) {
            best = Math.max(best, getDirectSignal(pos.relative(direction), direction));
        }
        return best;
    }

    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values()) {
            best = Math.max(best, getSignal(pos.relative(direction), direction));
        }
        return best;
    }

    // ---- ticking

    public void scheduleTick(BlockPos pos, Block block, int delay) {
        // Each call adds a tick, even when one for the same position and block is already pending;
        // Minecraft keeps only one per position and block.
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + delay));
    }

    /** Runs the block ticks that are due (the block still there). */
    protected void runScheduledTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        for (Iterator<ScheduledTick> it = scheduledTicks.iterator(); it.hasNext(); ) {
            ScheduledTick tick = it.next();
            if (tick.time <= gameTime) {
                due.add(tick);
                it.remove();
            }
        }
        for (ScheduledTick tick : due) {
            if (isLoaded(tick.pos) && getBlockState(tick.pos).is(tick.block)
                && this instanceof net.minecraft.server.level.ServerLevel serverLevel) {
                getBlockState(tick.pos).tick(serverLevel, tick.pos);
            }
        }
    }

    /** Ticks every block entity of the loaded chunks whose block gives a ticker. */
    public void tickBlockEntities() {
        for (LevelChunk chunk : loadedChunks()) {
            for (BlockEntity blockEntity : new ArrayList<>(chunk.getBlockEntities().values())) {
                if (!blockEntity.isRemoved() && chunks.containsKey(chunk.getPos().toLong())) {
                    tickBlockEntity(blockEntity);
                }
            }
        }
    }

    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        BlockState state = blockEntity.getBlockState();
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            // The ticker is requested again on every pass; Minecraft creates it once, when the
            // block entity is added, and keeps it.
            @SuppressWarnings("unchecked")
            BlockEntityTicker<T> ticker = (BlockEntityTicker<T>) entityBlock.getTicker(this, state, blockEntity.getType());
            if (ticker != null) {
                ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
            }
        }
    }

    // ---- capabilities, sounds, rays

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    /** Capabilities are looked up afresh on every call, so there is no cached one to drop. */
    public void invalidateCapabilities(BlockPos pos) {
    }

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // The player argument is ignored here; in Minecraft that player is left out of those who
        // hear the sound.
        LOGGER.debug("Sound {} ({}) at {} volume {} pitch {}", sound.getLocation(), source, pos, volume, pitch);
        playedSounds.add(new PlayedSound(pos.immutable(), sound));
    }

    /** A sound played in this level (what players near it hear). */
    public record PlayedSound(BlockPos pos, SoundEvent sound) {
    }

    /** The first non-air block along the segment (each block taken as a full cube), or a miss at the end. */
    public BlockHitResult clip(Vec3 from, Vec3 to) {
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        int x = (int) Math.floor(from.x);
        int y = (int) Math.floor(from.y);
        int z = (int) Math.floor(from.z);
        Direction face = dominant(dx, dy, dz).getOpposite();
        double t = 0.0D;
        double[] tMax = {boundary(from.x, x, dx), boundary(from.y, y, dy), boundary(from.z, z, dz)};
        double[] tDelta = {dx == 0 ? Double.MAX_VALUE : 1.0D / Math.abs(dx), dy == 0 ? Double.MAX_VALUE : 1.0D / Math.abs(dy),
            dz == 0 ? Double.MAX_VALUE : 1.0D / Math.abs(dz)};
        while (true) {
            BlockPos pos = new BlockPos(x, y, z);
            if (!getBlockState(pos).isAir()) {
                return new BlockHitResult(new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t), face, pos, false);
            }
            int axis = tMax[0] < tMax[1] ? (tMax[0] < tMax[2] ? 0 : 2) : (tMax[1] < tMax[2] ? 1 : 2);
            t = tMax[axis];
            if (t > 1.0D) {
                return BlockHitResult.miss(to, dominant(dx, dy, dz).getOpposite(), BlockPos.containing(to.x, to.y, to.z));
            }
            tMax[axis] += tDelta[axis];
            if (axis == 0) {
                x += dx > 0 ? 1 : -1;
                face = dx > 0 ? Direction.WEST : Direction.EAST;
            } else if (axis == 1) {
                y += dy > 0 ? 1 : -1;
                face = dy > 0 ? Direction.DOWN : Direction.UP;
            } else {
                z += dz > 0 ? 1 : -1;
                face = dz > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
    }

    private static double boundary(double start, int cell, double delta) {
        if (delta == 0) {
            return Double.MAX_VALUE;
        }
        return (delta > 0 ? cell + 1 - start : start - cell) / Math.abs(delta);
    }

    private static Direction dominant(double dx, double dy, double dz) {
        if (Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) >= Math.abs(dz)) {
            return dx >= 0 ? Direction.EAST : Direction.WEST;
        }
        if (Math.abs(dy) >= Math.abs(dz)) {
            return dy >= 0 ? Direction.UP : Direction.DOWN;
        }
        return dz >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    private record ScheduledTick(BlockPos pos, Block block, long time) {
    }
}
