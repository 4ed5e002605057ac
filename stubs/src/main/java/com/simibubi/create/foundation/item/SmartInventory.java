// Stand-in for Create's SmartInventory: an item handler owned by a block entity, which it marks changed.
package com.simibubi.create.foundation.item;

import java.util.function.Predicate;

import com.simibubi.create.foundation.blockEntity.SyncedBlockEntity;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

public class SmartInventory extends ItemStackHandler {
    private final SyncedBlockEntity blockEntity;
    private final int stackLimit;
    private final Predicate<ItemStack> filter;
    private Runnable whenContentsChanged = () -> {
    };

    public SmartInventory(int slots, SyncedBlockEntity blockEntity, int stackLimit, Predicate<ItemStack> filter) {
        super(slots);
        this.blockEntity = blockEntity;
        this.stackLimit = stackLimit;
        this.filter = filter;
    }

    public SmartInventory whenContentsChanged(Runnable action) {
        this.whenContentsChanged = action;
        return this;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return filter.test(stack);
    }

    @Override
    public int getSlotLimit(int slot) {
        return stackLimit;
    }

    @Override
    protected void onContentsChanged(int slot) {
        blockEntity.setChanged();
        whenContentsChanged.run();
    }

    /**
     * Writes only the Items list; NeoForge's ItemStackHandler also saves the slot count as Size.
     */
    public CompoundTag serializeNBT(HolderLookup.Provider registries) {
        ListTag items = new ListTag();
        for (int slot = 0; slot < getSlots(); slot++) {
            if (!getStackInSlot(slot).isEmpty()) {
                CompoundTag item = getStackInSlot(slot).save(registries);
                item.putInt("Slot", slot);
                items.add(item);
            }
        }
        CompoundTag tag = new CompoundTag();
        tag.put("Items", items);
        return tag;
    }

    /**
     * Keeps the current slot count and skips onLoad, whereas NeoForge's ItemStackHandler resizes
     * from the saved Size and then calls onLoad.
     */
    public void deserializeNBT(HolderLookup.Provider registries, CompoundTag tag) {
        for (int slot = 0; slot < getSlots(); slot++) {
            stacks.set(slot, ItemStack.EMPTY);
        }
        ListTag items = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag item = items.getCompound(i);
            int slot = item.getInt("Slot");
            if (slot >= 0 && slot < getSlots()) {
                stacks.set(slot, ItemStack.parseOptional(registries, item));
            }
        }
    }
}
