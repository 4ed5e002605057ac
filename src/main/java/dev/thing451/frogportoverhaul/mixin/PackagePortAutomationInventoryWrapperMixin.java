/*
 * Stops Create's automation inventory wrapper from inserting into frogport slots that the capacity
 * controller rejects; wrappers around other package ports are unaffected.
 */
package dev.thing451.frogportoverhaul.mixin;

import com.simibubi.create.content.logistics.packagePort.PackagePortAutomationInventoryWrapper;
import com.simibubi.create.content.logistics.packagePort.PackagePortBlockEntity;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import dev.thing451.frogportoverhaul.capacity.FrogportCapacityController;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PackagePortAutomationInventoryWrapper.class)
public abstract class PackagePortAutomationInventoryWrapperMixin {
    /**
     * Shadows the wrapper's own reference to the port it wraps, so the check can see which block
     * entity is behind it.
     */
    @Shadow
    @Final
    private PackagePortBlockEntity ppbe;

    @Inject(method = "insertItem", at = @At("HEAD"), cancellable = true)
    private void frogportOverhaul$limitAutomationInsertion(int slot, ItemStack stack, boolean simulate, CallbackInfoReturnable<ItemStack> callbackInfo) {
        if (ppbe instanceof FrogportBlockEntity frogport
                && !FrogportCapacityController.canInsertIntoSlot(frogport, slot)) {
            // Handing back the whole stack as the remainder means nothing was inserted, for
            // simulated and real calls alike, and Create's insertItem does not run.
            callbackInfo.setReturnValue(stack);
        }
    }
}
