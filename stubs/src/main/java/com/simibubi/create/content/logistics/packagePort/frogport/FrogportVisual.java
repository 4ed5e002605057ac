// Stand-in for Create's FrogportVisual: the Flywheel visual of a Frogport (body, head, tongue, package rig and box).
package com.simibubi.create.content.logistics.packagePort.frogport;

import org.joml.Matrix4f;

import com.simibubi.create.AllPartialModels;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.model.Models;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import dev.engine_room.flywheel.lib.visual.AbstractBlockEntityVisual;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class FrogportVisual extends AbstractBlockEntityVisual<FrogportBlockEntity> {
    private static final float HEAD_PIVOT_Y = 10 / 16f;
    private static final float HEAD_PIVOT_Z = 11 / 16f;
    private static final float RIG_Y = 3 / 16f;

    private final TransformedInstance body;
    private TransformedInstance head;
    private final TransformedInstance tongue;
    private final TransformedInstance rig;
    private final TransformedInstance box;

    private float lastYaw = Float.NaN;
    private float lastHeadPitch = Float.NaN;
    private float lastTonguePitch = Float.NaN;
    private float lastTongueLength = Float.NaN;

    public FrogportVisual(VisualizationContext context, FrogportBlockEntity blockEntity, float partialTick) {
        super(context, blockEntity, partialTick);
        body = create(AllPartialModels.FROGPORT_BODY);
        head = create(blockEntity.goggles ? AllPartialModels.FROGPORT_HEAD_GOGGLES : AllPartialModels.FROGPORT_HEAD);
        tongue = create(AllPartialModels.FROGPORT_TONGUE);
        rig = create(AllPartialModels.PACKAGE_RIGGING);
        box = create(AllPartialModels.PACKAGE);
        animate(partialTick);
    }

    private TransformedInstance create(PartialModel model) {
        return instancerProvider().instancer(InstanceTypes.TRANSFORMED, Models.partial(model)).createInstance();
    }

    @Override
    public void beginFrame(float partialTick) {
        animate(partialTick);
    }

    /**
     * Places the parts from the Frogport's yaw and its target (the model faces -Z, its head and tongue pivot at the
     * back); the transforms are redone only when these change.
     */
    private void animate(float partialTicks) {
        float yaw = blockEntity.getYaw();
        float headPitch = 80;
        float tonguePitch = 0;
        float tongueLength = 0;
        boolean animating = blockEntity.isAnimationInProgress();
        float progress = animating ? blockEntity.animationProgress.getValue(partialTicks) : 0;

        if (blockEntity.target != null && level != null) {
            Vec3 diff = blockEntity.target.getExactTargetLocation(blockEntity, level, pos)
                    .subtract(Vec3.atCenterOf(pos));
            double horizontal = Math.sqrt(diff.x * diff.x + diff.z * diff.z);
            tonguePitch = (float) Math.toDegrees(Math.atan2(diff.y, horizontal + RIG_Y));
            headPitch = Mth.clamp(tonguePitch * 2, 60, 100);
            tongueLength = animating ? (float) diff.length() * (float) Math.sin(progress * Math.PI) : 0;
        }
        if (!animating) {
            headPitch *= blockEntity.anticipationProgress.getValue(partialTicks);
        }
        headPitch = Math.max(headPitch, blockEntity.manualOpenAnimationProgress.getValue(partialTicks) * 60);

        if (yaw != lastYaw || headPitch != lastHeadPitch || tonguePitch != lastTonguePitch
                || tongueLength != lastTongueLength) {
            Matrix4f base = new Matrix4f().translation(pos.getX(), pos.getY(), pos.getZ())
                    .translate(.5f, 0, .5f)
                    .rotateY((float) Math.toRadians(yaw))
                    .translate(-.5f, 0, -.5f);
            body.setTransform(base).setChanged();
            Matrix4f headPose = new Matrix4f(base).translate(0, HEAD_PIVOT_Y, HEAD_PIVOT_Z)
                    .rotateX((float) Math.toRadians(headPitch))
                    .translate(0, -HEAD_PIVOT_Y, -HEAD_PIVOT_Z);
            head.setTransform(headPose).setChanged();
            Matrix4f tonguePose = new Matrix4f(base).translate(.5f, HEAD_PIVOT_Y, HEAD_PIVOT_Z)
                    .rotateX((float) Math.toRadians(tonguePitch))
                    .scale(1, 1, Math.max(tongueLength, 1e-3f))
                    .translate(-.5f, -HEAD_PIVOT_Y, -HEAD_PIVOT_Z);
            tongue.setTransform(tonguePose).setChanged();
            // The rig and box are placed on every update and never hidden, so they show even with
            // no package in flight; in Create they appear only while a package is being animated.
            Matrix4f rigPose = new Matrix4f(base).translate(0, RIG_Y, -tongueLength);
            rig.setTransform(rigPose).setChanged();
            box.setTransform(rigPose).setChanged();
            lastYaw = yaw;
            lastHeadPitch = headPitch;
            lastTonguePitch = tonguePitch;
            lastTongueLength = tongueLength;
        }
    }

    @Override
    public void delete() {
        body.delete();
        head.delete();
        tongue.delete();
        rig.delete();
        box.delete();
    }
}
