/*
 * Replaces the slots that Create's package port menu builds with capacity-aware slots whenever the
 * menu belongs to a frogport.
 */
package dev.thing451.frogportoverhaul.mixin;

import com.simibubi.create.content.logistics.packagePort.PackagePortMenu;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import dev.thing451.frogportoverhaul.capacity.FrogportCapacitySlot;

import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(PackagePortMenu.class)
public abstract class PackagePortMenuMixin {
    /**
     * Intercepts each SlotItemHandler constructed inside addSlots and receives the same handler,
     * index and position arguments, so the slot layout is unchanged.
     */
    @Redirect(
            method = "addSlots",
            at = @At(
                    value = "NEW",
                    target = "(Lnet/neoforged/neoforge/items/IItemHandler;III)Lnet/neoforged/neoforge/items/SlotItemHandler;"))
    private SlotItemHandler frogportOverhaul$capacityAwareSlot(IItemHandler itemHandler, int slot, int x, int y) {
        PackagePortMenu menu = (PackagePortMenu) (Object) this;
        // Any other content holder gets a plain SlotItemHandler, built exactly as the original
        // constructor call would build it.
        if (menu.contentHolder instanceof FrogportBlockEntity frogport) {
            return new FrogportCapacitySlot(itemHandler, slot, x, y, frogport);
        }
        return new SlotItemHandler(itemHandler, slot, x, y);
    }
}
