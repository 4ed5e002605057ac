// Stand-in for Minecraft's LevelChunk: a loaded chunk of a level; setting a state runs the block hooks and keeps block entities.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import org.jetbrains.annotations.Nullable;

/**
 * Unlike Minecraft's LevelChunk, this one keeps no heightmaps, light data, block entity tickers or
 * unsaved flag, so setting a state changes only the section and the block entity map.
 */
public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    /** Sets a state and returns the previous one, or null when nothing changed. */
    @Nullable
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean movedByPiston) {
        if (isOutsideBuildHeight(pos.getY())) {
            return null;
        }
        LevelChunkSection section = sections[getSectionIndex(pos.getY())];
        BlockState old = section.setBlockState(pos.getX(), pos.getY(), pos.getZ(), state, false);
        if (old == state) {
            return null;
        }
        if (!level.isClientSide()) {
            old.onRemove(level, pos, state, movedByPiston);
        } else if (old.getBlock() != state.getBlock() && old.hasBlockEntity()) {
            removeBlockEntity(pos);
        }
        // Minecraft compares only the block at this point, so a state of the same block that
        // onRemove changed still counts as placed; this stub requires the exact state.
        if (section.getBlockState(pos.getX(), pos.getY(), pos.getZ()) != state) {
            return null;
        }
        // In Minecraft, onPlace runs before the block entity is created or updated; in this stub
        // the block entity step comes first.
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity blockEntity = blockEntities.get(pos);
            if (blockEntity != null && blockEntity.getType().isValid(state)) {
                blockEntity.setBlockState(state);
            } else {
                BlockEntity created = entityBlock.newBlockEntity(pos.immutable(), state);
                if (created != null) {
                    addAndRegisterBlockEntity(created);
                } else {
                    removeBlockEntity(pos);
                }
            }
        }
        if (!level.isClientSide()) {
            state.onPlace(level, pos, old, movedByPiston);
        }
        return old;
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * Minecraft also checks that the block at the position has a block entity and sets up its
     * ticker; this stub does neither.
     */
    public void addAndRegisterBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        blockEntity.setLevel(level);
        blockEntity.clearRemoved();
        BlockEntity previous = blockEntities.put(pos, blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
        blockEntity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    /** Saves the non-air block states (by block id and property names) and the block entities. */
    public CompoundTag save() {
        // Writes this stub's own tag layout, a flat list of positioned block states, rather than
        // the paletted section format that Minecraft's chunk saving uses.
        CompoundTag tag = new CompoundTag();
        tag.putInt("xPos", chunkPos.x);
        tag.putInt("zPos", chunkPos.z);
        ListTag blocks = new ListTag();
        for (int index = 0; index < sections.length; index++) {
            if (sections[index].hasOnlyAir()) {
                continue;
            }
            int baseY = getMinBuildHeight() + index * 16;
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        BlockState state = sections[index].getBlockState(x, y, z);
                        if (!state.isAir()) {
                            CompoundTag block = writeState(state);
                            block.putLong("pos", new BlockPos(chunkPos.getMinBlockX() + x, baseY + y, chunkPos.getMinBlockZ() + z).asLong());
                            blocks.add(block);
                        }
                    }
                }
            }
        }
        tag.put("blocks", blocks);
        ListTag entities = new ListTag();
        blockEntities.values().forEach(be -> entities.add(be.saveWithFullMetadata(level.registryAccess())));
        tag.put("block_entities", entities);
        return tag;
    }

    /** Fills this (empty) chunk from a saved tag, without running block hooks. */
    public void load(CompoundTag tag) {
        ListTag blocks = tag.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag block = blocks.getCompound(i);
            BlockPos pos = BlockPos.of(block.getLong("pos"));
            sections[getSectionIndex(pos.getY())].setBlockState(pos.getX(), pos.getY(), pos.getZ(), readState(block), false);
        }
        ListTag entities = tag.getList("block_entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < entities.size(); i++) {
            CompoundTag entity = entities.getCompound(i);
            BlockPos pos = new BlockPos(entity.getInt("x"), entity.getInt("y"), entity.getInt("z"));
            BlockEntity blockEntity = BlockEntity.loadStatic(pos, getBlockState(pos), entity, level.registryAccess());
            if (blockEntity != null) {
                addAndRegisterBlockEntity(blockEntity);
            }
        }
    }

    private static CompoundTag writeState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        CompoundTag properties = new CompoundTag();
        for (Map.Entry<Property<?>, Comparable<?>> entry : state.getValues().entrySet()) {
            properties.putString(entry.getKey().getName(), name(entry.getKey(), entry.getValue()));
        }
        tag.put("Properties", properties);
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    private static BlockState readState(CompoundTag tag) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(tag.getString("Name")));
        BlockState state = block.defaultBlockState();
        CompoundTag properties = tag.getCompound("Properties");
        for (String key : new ArrayList<>(properties.getAllKeys())) {
            Property<?> property = block.getStateDefinition().getProperty(key);
            if (property != null) {
                state = withValue(state, property, properties.getString(key));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String valueName) {
        return property.getValue(valueName).map(value -> state.setValue(property, value)).orElse(state);
    }
}
