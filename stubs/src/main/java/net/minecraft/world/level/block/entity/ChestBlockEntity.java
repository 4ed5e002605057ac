// Stand-in for Minecraft's ChestBlockEntity: 27 item stacks, saved with the block and offered as the item-handler capability.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.ItemStackHandler;

public class ChestBlockEntity extends BlockEntity {
    static {
        // Every side gets this chest's own 27 slots, whereas NeoForge joins both halves of a
        // double chest into one handler.
        Capabilities.ItemHandler.BLOCK.registerBlockEntity(BlockEntityType.CHEST, (chest, side) -> chest.items);
    }

    private final ItemStackHandler items = new ItemStackHandler(27) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.CHEST, pos, state);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (int slot = 0; slot < items.getSlots(); slot++) {
            if (!items.getStackInSlot(slot).isEmpty()) {
                CompoundTag entry = items.getStackInSlot(slot).save(registries);
                entry.putByte("Slot", (byte) slot);
                list.add(entry);
            }
        }
        tag.put("Items", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        for (int slot = 0; slot < items.getSlots(); slot++) {
            items.setStackInSlot(slot, ItemStack.EMPTY);
        }
        ListTag list = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            // A saved slot of 27 or more makes ItemStackHandler throw here, whereas Minecraft's
            // chest skips such entries.
            items.setStackInSlot(entry.getByte("Slot") & 255, ItemStack.parseOptional(registries, entry));
        }
    }
}
