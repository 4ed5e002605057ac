/*
 * Menu slot that applies the capacity controller's insert rule to one frogport inventory slot.
 * When the controller refuses this slot, placement is rejected and the stack limit shrinks to the
 * current count, so the slot can neither receive items nor grow. Taking items out is unaffected.
 */
package dev.thing451.frogportoverhaul.capacity;

import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public final class FrogportCapacitySlot extends SlotItemHandler {
    private final FrogportBlockEntity frogport;
    private final int frogportSlot;

    public FrogportCapacitySlot(IItemHandler itemHandler, int slot, int x, int y, FrogportBlockEntity frogport) {
        super(itemHandler, slot, x, y);
        this.frogport = frogport;
        this.frogportSlot = slot;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return FrogportCapacityController.canInsertIntoSlot(frogport, frogportSlot) && super.mayPlace(stack);
    }

    @Override
    public int getMaxStackSize() {
        // Capping at the current count keeps an existing stack valid at its size; an empty refused
        // slot gets a limit of 0.
        return FrogportCapacityController.canInsertIntoSlot(frogport, frogportSlot)
                ? super.getMaxStackSize()
                : getItem().getCount();
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        return FrogportCapacityController.canInsertIntoSlot(frogport, frogportSlot)
                ? super.getMaxStackSize(stack)
                : getItem().getCount();
    }
}
