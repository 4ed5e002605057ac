/*
 * Draws frogport fault eyes from the block entity renderer, but only when the level does not
 * support Flywheel visualization. When it does, the animate hook on the Flywheel visual draws them
 * instead, so the eyes are not drawn by both paths.
 */
package dev.thing451.frogportoverhaul.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportRenderer;

import dev.engine_room.flywheel.api.visualization.VisualizationManager;
import dev.thing451.frogportoverhaul.client.FaultedFrogportVisuals;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FrogportRenderer.class)
public abstract class FrogportRendererMixin {
    @Inject(method = "renderSafe", at = @At("HEAD"))
    private void frogportOverhaul$renderFaultEyes(
            FrogportBlockEntity blockEntity,
            float partialTicks,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int light,
            int overlay,
            CallbackInfo callbackInfo
    ) {
        // A null level falls through and renders, because visualization support cannot be checked
        // without a level.
        if (blockEntity.getLevel() != null && VisualizationManager.supportsVisualization(blockEntity.getLevel())) {
            return;
        }
        // This is injected at the head of renderSafe and does not cancel, so the normal frogport
        // rendering still follows.
        FaultedFrogportVisuals.renderFaultEyes(blockEntity, partialTicks);
    }
}
