/*
 * Limits a frogport to its first N of 18 inventory slots. Slots from N upward are treated as
 * draining: items already in them still count as used, and a real insert only puts new items there
 * when the usable slots cannot take them. A non-empty package in an animation that is not yet
 * depositing reserves one slot. The backed-up check, the per-slot insert rule and the comparator
 * signal all compare occupied plus reserved slots against the usable count.
 */
package dev.thing451.frogportoverhaul.capacity;

import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import dev.thing451.frogportoverhaul.frogport.FrogportOverhaulData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public final class FrogportCapacityController {
    public static final int TOTAL_SLOTS = 18;
    public static final int MIN_USABLE_SLOTS = 1;

    private FrogportCapacityController() {
    }

    /**
     * Keeps any request within 1..18, so 0 becomes 1 and 40 becomes 18.
     */
    public static int clamp(int usableSlots) {
        return Math.max(MIN_USABLE_SLOTS, Math.min(TOTAL_SLOTS, usableSlots));
    }

    /**
     * Block entities without the overhaul data get all 18 slots, which means no limit applies to
     * them.
     */
    public static int usableSlots(FrogportBlockEntity frogport) {
        return frogport instanceof FrogportOverhaulData data
                ? clamp(data.frogportOverhaul$getUsableSlots())
                : TOTAL_SLOTS;
    }

    /**
     * Counts every non-empty slot, including draining slots beyond the usable count.
     */
    public static int occupiedSlots(FrogportBlockEntity frogport) {
        int occupied = 0;
        for (int slot = 0; slot < frogport.inventory.getSlots(); slot++) {
            if (!frogport.inventory.getStackInSlot(slot).isEmpty()) {
                occupied++;
            }
        }
        return occupied;
    }

    public static int drainingSlots(FrogportBlockEntity frogport) {
        int usable = usableSlots(frogport);
        int draining = 0;
        for (int slot = usable; slot < frogport.inventory.getSlots(); slot++) {
            if (!frogport.inventory.getStackInSlot(slot).isEmpty()) {
                draining++;
            }
        }
        return draining;
    }

    /**
     * Yields 0 or 1, letting capacity drop before the animated package is actually in the
     * inventory.
     */
    public static int incomingReservations(FrogportBlockEntity frogport) {
        return frogport.isAnimationInProgress()
                && frogport.animatedPackage != null
                && !frogport.animatedPackage.isEmpty()
                && !frogport.currentlyDepositing
                ? 1
                : 0;
    }

    public static int usedCapacity(FrogportBlockEntity frogport) {
        return occupiedSlots(frogport) + incomingReservations(frogport);
    }

    /**
     * Floored at 0 because draining slots can push used capacity past usable: with 4 usable and 6
     * occupied this returns 0, not -2.
     */
    public static int availableCapacity(FrogportBlockEntity frogport) {
        return Math.max(0, usableSlots(frogport) - usedCapacity(frogport));
    }

    public static boolean isBackedUp(FrogportBlockEntity frogport) {
        return usedCapacity(frogport) >= usableSlots(frogport);
    }

    /**
     * Slots at or past the usable count always refuse. A usable slot that already holds a stack
     * passes, so it can be topped up. An empty usable slot also needs spare capacity: with 3
     * usable slots all occupied, empty slots are refused but stacking still works.
     */
    public static boolean canInsertIntoSlot(FrogportBlockEntity frogport, int slot) {
        int usable = usableSlots(frogport);
        if (slot < 0 || slot >= usable) {
            return false;
        }
        return !frogport.inventory.getStackInSlot(slot).isEmpty() || availableCapacity(frogport) > 0;
    }

    /**
     * Usable slots are tried in order, and each remainder is passed on so partial stacking carries
     * forward. A simulated insert stops after them, so simulation never reports room in draining
     * slots. A real insert then places leftovers only into empty draining slots.
     */
    public static ItemStack insertIncomingPackage(FrogportBlockEntity frogport, IItemHandler handler, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }

        ItemStack remainder = stack;
        int usable = usableSlots(frogport);
        for (int slot = 0; slot < Math.min(usable, handler.getSlots()); slot++) {
            remainder = handler.insertItem(slot, remainder, simulate);
            if (remainder.isEmpty()) {
                return ItemStack.EMPTY;
            }
        }

        if (simulate) {
            return remainder;
        }

        for (int slot = usable; slot < handler.getSlots(); slot++) {
            if (handler.getStackInSlot(slot).isEmpty()) {
                remainder = handler.insertItem(slot, remainder, false);
                if (remainder.isEmpty()) {
                    return ItemStack.EMPTY;
                }
            }
        }

        return remainder;
    }

    /**
     * Scales against usable slots, not all 18. Empty gives 0, full or over gives 15, and anything
     * else gives 1 + floor(14 * occupied / usable). For example, 9 of 18 gives 1 + 7 = 8.
     */
    public static int comparatorOutput(FrogportBlockEntity frogport) {
        int usable = usableSlots(frogport);
        int occupied = occupiedSlots(frogport);
        if (occupied <= 0) {
            return 0;
        }
        if (occupied >= usable) {
            return 15;
        }
        return Math.min(15, 1 + (int) Math.floor((14D * occupied) / usable));
    }

    /**
     * Returns false with no side effects when the clamped value already matches. Otherwise it
     * stores the value, refreshes the filter only if a target is set, marks the entity dirty,
     * updates neighbour comparator output and sends a client update.
     */
    public static boolean setUsableSlots(ServerLevel level, FrogportBlockEntity frogport, FrogportOverhaulData data, int requestedSlots) {
        int usableSlots = clamp(requestedSlots);
        if (data.frogportOverhaul$getUsableSlots() == usableSlots) {
            return false;
        }

        data.frogportOverhaul$setUsableSlots(usableSlots);
        if (frogport.target != null) {
            frogport.filterChanged();
        }
        frogport.setChanged();
        level.blockEntityChanged(frogport.getBlockPos());
        level.updateNeighbourForOutputSignal(frogport.getBlockPos(), frogport.getBlockState().getBlock());
        frogport.notifyUpdate();
        return true;
    }
}
