// Stand-in for Minecraft's AbstractContainerMenu: an open menu's slots and the stack the player carries in it.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    /**
     * A pickup click on a slot: with nothing carried it takes the stack (half on the right button); carrying, it puts
     * as much as the slot takes (one on the right button) or swaps when the slot holds something else.
     */
    public void clicked(int slotId, int button, Player player) {
        // No check on slotId here; Minecraft takes -999 as a click outside the menu, which drops
        // the carried stack.
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (!inSlot.isEmpty() && slot.mayPickup(player)) {
                carried = slot.remove(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2);
            }
        } else if (slot.mayPlace(carried) && (inSlot.isEmpty() || ItemStack.isSameItemSameComponents(inSlot, carried))) {
            int room = slot.getMaxStackSize(carried) - inSlot.getCount();
            int moved = Math.min(button == 0 ? carried.getCount() : 1, room);
            if (moved > 0) {
                ItemStack placed = carried.split(moved);
                placed.grow(inSlot.getCount());
                slot.set(placed);
            }
        } else if (!inSlot.isEmpty() && slot.mayPlace(carried) && slot.mayPickup(player)
                && carried.getCount() <= slot.getMaxStackSize(carried)) {
            ItemStack taken = slot.remove(inSlot.getCount());
            slot.set(carried);
            carried = taken;
        }
    }

    /** Called when the player closes the menu. */
    public void removed(Player player) {
    }

    /** Called when a container's slots changed. */
    public void broadcastChanges() {
    }
}
