/*
 * Calls the fault-eye renderer from the Flywheel frogport visual's animate, covering the case
 * where visualization is supported and the renderer hook returns early. The block entity is
 * captured from the constructor into a unique field, because the animate hook receives only the
 * partial tick.
 */
package dev.thing451.frogportoverhaul.mixin.client;

import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportVisual;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.thing451.frogportoverhaul.client.FaultedFrogportVisuals;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FrogportVisual.class)
public abstract class FrogportVisualMixin {
    @Unique private FrogportBlockEntity frogportOverhaul$blockEntity;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void frogportOverhaul$captureBlockEntity(
            VisualizationContext context,
            FrogportBlockEntity blockEntity,
            float partialTick,
            CallbackInfo callbackInfo
    ) {
        // This is assigned at RETURN, once the base constructor has finished.
        frogportOverhaul$blockEntity = blockEntity;
    }

    @Inject(method = "animate", at = @At("TAIL"))
    private void frogportOverhaul$renderFlywheelFaultEyes(float partialTicks, CallbackInfo callbackInfo) {
        // If the field was never set, animate skips the eyes rather than passing null on.
        if (frogportOverhaul$blockEntity == null) {
            return;
        }
        FaultedFrogportVisuals.renderFaultEyes(frogportOverhaul$blockEntity, partialTicks);
    }
}
