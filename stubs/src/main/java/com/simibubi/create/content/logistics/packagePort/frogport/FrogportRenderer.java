// Stand-in for Create's FrogportRenderer: draws a Frogport's parts when Flywheel visualization is off.
package com.simibubi.create.content.logistics.packagePort.frogport;

import java.util.LinkedHashMap;
import java.util.Map;

import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.simibubi.create.AllPartialModels;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import net.minecraft.client.renderer.MultiBufferSource;

public class FrogportRenderer {
    /** The parts drawn by the last render call with their poses. */
    public final Map<PartialModel, Matrix4f> renderedParts = new LinkedHashMap<>();

    /** Called by the client for each Frogport, each frame, when the level is not visualized. */
    public void render(FrogportBlockEntity blockEntity, float partialTicks, PoseStack poseStack, MultiBufferSource buffer,
            int light, int overlay) {
        renderSafe(blockEntity, partialTicks, poseStack, buffer, light, overlay);
    }

    protected void renderSafe(FrogportBlockEntity blockEntity, float partialTicks, PoseStack poseStack,
            MultiBufferSource buffer, int light, int overlay) {
        // Only records poses, ignoring buffer, light and overlay; Create's FrogportRenderer draws
        // the parts.
        renderedParts.clear();
        poseStack.pushPose();
        poseStack.translate(.5, 0, .5);
        poseStack.mulPose(Axis.YP.rotationDegrees(blockEntity.getYaw()));
        poseStack.translate(-.5, 0, -.5);
        renderedParts.put(AllPartialModels.FROGPORT_BODY, new Matrix4f(poseStack.pose()));
        renderedParts.put(blockEntity.goggles ? AllPartialModels.FROGPORT_HEAD_GOGGLES : AllPartialModels.FROGPORT_HEAD,
                new Matrix4f(poseStack.pose()));
        if (blockEntity.isAnimationInProgress()) {
            renderedParts.put(AllPartialModels.FROGPORT_TONGUE, new Matrix4f(poseStack.pose()));
        }
        poseStack.popPose();
    }
}
