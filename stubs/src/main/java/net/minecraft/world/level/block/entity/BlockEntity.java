// Stand-in for Minecraft's BlockEntity: per-position data of an entity block, saved to and loaded from NBT.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    @Nullable
    protected Level level;
    protected boolean remove;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    @Nullable
    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        remove = true;
    }

    public void clearRemoved() {
        remove = false;
    }

    /** Called when the block entity joins a level (placed, or its chunk loaded). */
    public void onLoad() {
    }

    /** Called when the chunk holding it unloads. */
    public void onChunkUnloaded() {
    }

    /** Marks the data changed so the chunk is saved. */
    public void setChanged() {
        // Minecraft also updates neighbouring comparators when the state is not air; this stub
        // does not.
        if (level != null) {
            level.blockEntityChanged(worldPosition);
        }
    }

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    public CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // Unlike Minecraft, this stub writes no data components, and loadWithComponents reads
        // none.
        saveAdditional(tag, registries);
        return tag;
    }

    /** Saves with the type id and position, as a chunk stores it. */
    public CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithoutMetadata(registries);
        tag.putString("id", String.valueOf(BlockEntityType.getKey(type)));
        tag.putInt("x", worldPosition.getX());
        tag.putInt("y", worldPosition.getY());
        tag.putInt("z", worldPosition.getZ());
        return tag;
    }

    public void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        loadAdditional(tag, registries);
    }

    /** Makes the block entity a saved tag names by its "id", or null when the type is unknown or not valid here. */
    @Nullable
    public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag, HolderLookup.Provider registries) {
        BlockEntityType<?> type = BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.parse(tag.getString("id")));
        if (type == null || !type.isValid(state)) {
            return null;
        }
        BlockEntity blockEntity = type.create(pos, state);
        if (blockEntity != null) {
            blockEntity.loadWithComponents(tag, registries);
        }
        return blockEntity;
    }

    /** The data sent to clients when the block entity syncs. */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    /** The client applies a sync tag. */
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        loadWithComponents(tag, registries);
    }
}
