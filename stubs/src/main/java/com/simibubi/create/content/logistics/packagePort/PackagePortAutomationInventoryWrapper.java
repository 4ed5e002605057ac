// Stand-in for Create's PackagePortAutomationInventoryWrapper: the port's inventory as pipes and funnels see it.
package com.simibubi.create.content.logistics.packagePort;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public class PackagePortAutomationInventoryWrapper implements IItemHandler {
    private final IItemHandler inventory;
    private final PackagePortBlockEntity ppbe;

    public PackagePortAutomationInventoryWrapper(IItemHandler inventory, PackagePortBlockEntity ppbe) {
        this.inventory = inventory;
        this.ppbe = ppbe;
    }

    @Override
    public int getSlots() {
        return inventory.getSlots();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inventory.getStackInSlot(slot);
    }

    /** Automation may put packages in; the port sends them on. */
    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        return inventory.insertItem(slot, stack, simulate);
    }

    /** Automation may take out only the packages this port has received (those matching its address). */
    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (!ppbe.isReceived(inventory.getStackInSlot(slot))) {
            return ItemStack.EMPTY;
        }
        return inventory.extractItem(slot, amount, simulate);
    }

    @Override
    public int getSlotLimit(int slot) {
        return inventory.getSlotLimit(slot);
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return inventory.isItemValid(slot, stack);
    }
}
