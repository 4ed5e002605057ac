// Stand-in for Create's PackagePortBlockEntity: an 18-slot package inventory linked to a target it sends to and receives from.
package com.simibubi.create.content.logistics.packagePort;

import com.simibubi.create.content.logistics.box.PackageItem;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.item.SmartInventory;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

public abstract class PackagePortBlockEntity extends SmartBlockEntity implements MenuProvider {
    public boolean acceptsPackages = true;
    public String addressFilter = "";
    public PackagePortTarget target;
    public SmartInventory inventory;
    protected final PackagePortAutomationInventoryWrapper itemHandler;

    public PackagePortBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        inventory = new SmartInventory(18, this, 1, PackageItem::isPackage).whenContentsChanged(this::inventoryChanged);
        itemHandler = new PackagePortAutomationInventoryWrapper(inventory, this);
    }

    /** The item handler automation sees (the block's item capability). */
    public IItemHandler getItemHandler() {
        return itemHandler;
    }

    /** The address packages must match to be received here, or null when the port takes none. */
    public String getFilterString() {
        return acceptsPackages ? addressFilter : null;
    }

    /** Whether a box in the inventory was received here (it matches this port's address) rather than waiting to go out. */
    public boolean isReceived(ItemStack box) {
        String filter = getFilterString();
        return filter != null && PackageItem.isPackage(box) && PackageItem.matchAddress(PackageItem.getAddress(box), filter);
    }

    /** Re-registers the port on its target so the target sees the new address and accept setting. */
    public void filterChanged() {
        Level level = getLevel();
        if (target != null && level != null) {
            target.deregister(this, level, getBlockPos());
            target.register(this, level, getBlockPos());
        }
        notifyUpdate();
    }

    /**
     * Applies the settings chosen in the port's screen (address and accept button), as Create's configuration packet
     * does: then the port is saved and sent to the clients.
     */
    public void applyConfiguration(String address, boolean accept) {
        boolean changed = !address.equals(addressFilter) || accept != acceptsPackages;
        addressFilter = address;
        acceptsPackages = accept;
        if (changed) {
            filterChanged();
        }
        notifyUpdate();
    }

    public boolean isBackedUp() {
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            if (inventory.getStackInSlot(slot).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public int getComparatorOutput() {
        int occupied = 0;
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            if (!inventory.getStackInSlot(slot).isEmpty()) {
                occupied++;
            }
        }
        return occupied * 15 / inventory.getSlots();
    }

    protected void inventoryChanged() {
        Level level = getLevel();
        if (level != null && !level.isClientSide()) {
            level.updateNeighbourForOutputSignal(getBlockPos(), getBlockState().getBlock());
            sendData();
        }
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putBoolean("AcceptsPackages", acceptsPackages);
        tag.putString("AddressFilter", addressFilter);
        if (target != null) {
            tag.put("Target", target.write());
        }
        tag.put("Inventory", inventory.serializeNBT(registries));
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        acceptsPackages = !tag.contains("AcceptsPackages") || tag.getBoolean("AcceptsPackages");
        addressFilter = tag.getString("AddressFilter");
        target = tag.contains("Target") ? PackagePortTarget.read(tag.getCompound("Target")) : null;
        inventory.deserializeNBT(registries, tag.getCompound("Inventory"));
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable(getBlockState().getBlock().getDescriptionId());
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new PackagePortMenu(containerId, playerInventory, this);
    }
}
