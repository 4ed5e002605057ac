/*
 * Overrides three package-port behaviours for frogports only. Backed-up status and comparator
 * output come from the capacity controller, and a filter change refreshes the jeb colour state.
 * Other package ports reach Create's original methods unchanged.
 */
package dev.thing451.frogportoverhaul.mixin;

import com.simibubi.create.content.logistics.packagePort.PackagePortBlockEntity;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import dev.thing451.frogportoverhaul.capacity.FrogportCapacityController;
import dev.thing451.frogportoverhaul.frogport.JebFrogportColors;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PackagePortBlockEntity.class)
public abstract class PackagePortBlockEntityMixin {
    /**
     * Cancelling at the head with the controller's verdict means the original isBackedUp never
     * runs for a frogport. Its result therefore matches the capacity check that the block-entity
     * mixin applies before sendAnticipate.
     */
    @Inject(method = "isBackedUp", at = @At("HEAD"), cancellable = true)
    private void frogportOverhaul$capacityAwareBackedUp(CallbackInfoReturnable<Boolean> callbackInfo) {
        if ((Object) this instanceof FrogportBlockEntity frogport) {
            callbackInfo.setReturnValue(FrogportCapacityController.isBackedUp(frogport));
        }
    }

    /**
     * The comparator signal is likewise replaced wholesale by the controller's value for
     * frogports.
     */
    @Inject(method = "getComparatorOutput", at = @At("HEAD"), cancellable = true)
    private void frogportOverhaul$capacityComparator(CallbackInfoReturnable<Integer> callbackInfo) {
        if ((Object) this instanceof FrogportBlockEntity frogport) {
            callbackInfo.setReturnValue(FrogportCapacityController.comparatorOutput(frogport));
        }
    }

    /**
     * Injected at the tail, so the refresh sees the filter after Create has finished handling the
     * change.
     */
    @Inject(method = "filterChanged", at = @At("TAIL"))
    private void frogportOverhaul$refreshJebAddressState(CallbackInfo callbackInfo) {
        if ((Object) this instanceof FrogportBlockEntity frogport) {
            JebFrogportColors.refreshAddressState(frogport);
        }
    }
}
