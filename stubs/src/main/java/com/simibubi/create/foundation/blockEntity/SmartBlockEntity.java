// Stand-in for Create's SmartBlockEntity: per-tick and lazy (every 10 ticks) updates, and one write/read for saves and syncs.
package com.simibubi.create.foundation.blockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * This stub has no behaviours and a fixed lazy rate; Create's SmartBlockEntity also ticks, saves
 * and syncs its attached behaviours, and lets a subclass change the rate.
 */
public abstract class SmartBlockEntity extends SyncedBlockEntity {
    public static final int LAZY_TICK_RATE = 10;

    private int lazyTickCounter = LAZY_TICK_RATE;
    private boolean initialized;

    public SmartBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Called on the first tick in a level. */
    public void initialize() {
    }

    public void tick() {
        if (!initialized && getLevel() != null) {
            initialized = true;
            initialize();
        }
        if (--lazyTickCounter <= 0) {
            lazyTickCounter = LAZY_TICK_RATE;
            lazyTick();
        }
    }

    public void lazyTick() {
    }

    /** Writes the state; clientPacket is true for the sync tag sent to clients. */
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
    }

    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        write(tag, registries, false);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        read(tag, registries, false);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        write(tag, registries, true);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        read(tag, registries, true);
    }
}
