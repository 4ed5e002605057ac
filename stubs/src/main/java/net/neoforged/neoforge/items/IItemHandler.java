// Stand-in for NeoForge's IItemHandler: slots of items that can be read, inserted into and extracted from.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    /** Returns what did not fit (ItemStack.EMPTY when all did); simulate leaves the handler unchanged. */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    /** Returns what was (or, simulated, would be) taken out. */
    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    boolean isItemValid(int slot, ItemStack stack);
}
