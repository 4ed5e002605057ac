/*
 * Reposes the Flywheel frogport visual for frogports mounted on a face other than the floor, and
 * applies the jeb colour appearance. During animate, the yaw read and the target offset are
 * swapped for mount-local values, so the base aiming logic works in the frogport's own frame. At
 * the tail, the finished body, head and tongue poses are pre-multiplied by a rotation about the
 * block centre, while the rig and box are only moved. Tint or model swaps are reapplied only when
 * the colour id or goggles flag changes, as tracked in two unique fields. DOWN-attached frogports
 * keep the base pose and get only the appearance step.
 */
package dev.thing451.frogportoverhaul.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportVisual;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.model.Models;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import dev.engine_room.flywheel.lib.visual.AbstractBlockEntityVisual;
import dev.thing451.frogportoverhaul.client.FrogportMountTransforms;
import dev.thing451.frogportoverhaul.client.JebFrogportVisuals;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = FrogportVisual.class)
public abstract class FrogportMountedVisualMixin extends AbstractBlockEntityVisual<FrogportBlockEntity> {
    @Shadow(remap = false) @Final private TransformedInstance body;
    @Shadow(remap = false) private TransformedInstance head;
    @Shadow(remap = false) @Final private TransformedInstance tongue;
    @Shadow(remap = false) @Final private TransformedInstance rig;
    @Shadow(remap = false) @Final private TransformedInstance box;
    @Shadow(remap = false) private float lastYaw;
    @Shadow(remap = false) private float lastHeadPitch;
    @Shadow(remap = false) private float lastTonguePitch;
    @Shadow(remap = false) private float lastTongueLength;
    /**
     * These hold the colour id and goggles flag last applied, so applyJebAppearance can skip work
     * when neither has changed. The colour starts at Integer.MIN_VALUE, so the first call differs
     * from it unless colorId returns that exact value.
     */
    @Unique private int frogportOverhaul$lastJebColor = Integer.MIN_VALUE;
    @Unique private boolean frogportOverhaul$lastJebGoggles;

    protected FrogportMountedVisualMixin(
            VisualizationContext context,
            FrogportBlockEntity blockEntity,
            float partialTick
    ) {
        super(context, blockEntity, partialTick);
    }

    @ModifyExpressionValue(
            method = "animate(F)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/simibubi/create/content/logistics/packagePort/frogport/FrogportBlockEntity;getYaw()F"
            ),
            remap = false,
            require = 0
    )
    private float frogportOverhaul$useMountedLocalYaw(float original) {
        // With require = 0, the mixin still loads if this call is not found. For wall or ceiling
        // mounts, the yaw comes from the mount helper, so the base animation computes its angles
        // in the mounted frame.
        return FrogportMountTransforms.getAttachment(blockEntity) == Direction.DOWN
                ? original
                : FrogportMountTransforms.getMountedYaw(blockEntity);
    }

    @ModifyExpressionValue(
            method = "animate(F)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/phys/Vec3;subtract(Lnet/minecraft/world/phys/Vec3;)Lnet/minecraft/world/phys/Vec3;"
            ),
            remap = false,
            require = 0
    )
    private Vec3 frogportOverhaul$convertTargetVectorToMountedSpace(Vec3 original) {
        // Converts the world-space offset produced by subtract into the mount's local frame. The
        // base code's aim is then expressed in the frame that the mount matrix later maps back to
        // world space.
        return FrogportMountTransforms.toLocalVector(
                original,
                FrogportMountTransforms.getAttachment(blockEntity)
        );
    }

    @Inject(method = "animate(F)V", at = @At("TAIL"), remap = false)
    private void frogportOverhaul$applyNativeMountedPose(float partialTicks, CallbackInfo ci) {
        // This runs before the DOWN check, so floor frogports still get their tint or models
        // updated.
        frogportOverhaul$applyJebAppearance();
        Direction attachment = FrogportMountTransforms.getAttachment(blockEntity);
        if (attachment == Direction.DOWN) {
            return;
        }
        BlockPos visualPosition = getVisualPosition();
        // The pivot is the centre of the visual's block position, not the block entity's world
        // position.
        Matrix4f mountMatrix = frogportOverhaul$createMountMatrix(visualPosition, attachment);

        // These three parts take the full mount rotation on top of their animated pose.
        frogportOverhaul$applyMount(body, mountMatrix);
        frogportOverhaul$applyMount(head, mountMatrix);
        frogportOverhaul$applyMount(tongue, mountMatrix);
        // The rig and box anchor sits 0.1875 above the block base. During a deposit animation it
        // drops by 0.75, giving -0.5625.
        float worldAnchorY = 0.1875F
                - (blockEntity.isAnimationInProgress()
                        && blockEntity.currentlyDepositing
                ? 0.75F
                : 0.0F);
        // The rig and box keep their own orientation, and only their centre is carried through the
        // mount.
        frogportOverhaul$applyMountPositionOnly(rig, mountMatrix, worldAnchorY);
        frogportOverhaul$applyMountPositionOnly(box, mountMatrix, worldAnchorY);

        // NaN never matches, so the base visual recomputes its transforms next frame
        lastYaw = Float.NaN;
        lastHeadPitch = Float.NaN;
        lastTonguePitch = Float.NaN;
        lastTongueLength = Float.NaN;
    }

    @Unique
    private void frogportOverhaul$applyJebAppearance() {
        int colorId = JebFrogportVisuals.colorId(blockEntity);
        boolean goggles = blockEntity.goggles;
        // This early exit keeps the instancer swap and the setChanged calls from running on every
        // frame.
        if (colorId == frogportOverhaul$lastJebColor && goggles == frogportOverhaul$lastJebGoggles) {
            return;
        }
        // With exact per-colour models, the instances are moved onto those models and the tint is
        // reset to white, so the colour comes from the model alone. Otherwise the default models
        // are tinted. A negative colorId yields plain white, 0xFFFFFF.
        if (JebFrogportVisuals.hasExactColorModels()) {
            frogportOverhaul$stealModel(body, JebFrogportVisuals.visualModel(blockEntity, JebFrogportVisuals.Part.BODY));
            frogportOverhaul$stealModel(head, JebFrogportVisuals.visualModel(
                    blockEntity,
                    JebFrogportVisuals.headPart(blockEntity)
            ));
            frogportOverhaul$stealModel(tongue, JebFrogportVisuals.visualModel(blockEntity, JebFrogportVisuals.Part.TONGUE));
            frogportOverhaul$setTint(body, 0xFFFFFF);
            frogportOverhaul$setTint(head, 0xFFFFFF);
            frogportOverhaul$setTint(tongue, 0xFFFFFF);
        } else {
            int rgb = colorId >= 0 ? JebFrogportVisuals.rgb(blockEntity) : 0xFFFFFF;
            frogportOverhaul$setTint(body, rgb);
            frogportOverhaul$setTint(head, rgb);
            frogportOverhaul$setTint(tongue, rgb);
        }
        frogportOverhaul$lastJebColor = colorId;
        frogportOverhaul$lastJebGoggles = goggles;
    }

    @Unique
    private void frogportOverhaul$stealModel(
            TransformedInstance instance,
            PartialModel model
    ) {
        // stealInstance moves the existing instance to the instancer for the given model. The
        // field keeps pointing at the same instance object, so later pose writes in animate still
        // reach it.
        instancerProvider()
                .instancer(
                        InstanceTypes.TRANSFORMED,
                        Models.partial(model)
                )
                .stealInstance(instance);
        instance.setChanged();
    }

    @Unique
    private static void frogportOverhaul$setTint(
            TransformedInstance instance,
            int rgb
    ) {
        instance.colorRgb(rgb);
        instance.setChanged();
    }

    @Unique
    private static Matrix4f frogportOverhaul$createMountMatrix(
            BlockPos visualPosition,
            Direction attachment
    ) {
        float centerX = visualPosition.getX() + .5f;
        float centerY = visualPosition.getY() + .5f;
        float centerZ = visualPosition.getZ() + .5f;
        // The matrix translates to the centre, rotates, then translates back, so the rotation
        // pivots on the block centre. UP is a half turn about X, NORTH and SOUTH are quarter turns
        // about X, and EAST and WEST are quarter turns about Z. DOWN hits the default branch, and
        // the two translations cancel to identity. For example, with UP the bottom-centre point
        // (x+.5, y, z+.5) maps to (x+.5, y+1, z+.5).
        Matrix4f matrix = new Matrix4f().translation(centerX, centerY, centerZ);
        switch (attachment) {
            case UP -> matrix.rotateX((float) Math.PI);
            case NORTH -> matrix.rotateX((float) Math.PI / 2f);
            case SOUTH -> matrix.rotateX(-(float) Math.PI / 2f);
            case EAST -> matrix.rotateZ((float) Math.PI / 2f);
            case WEST -> matrix.rotateZ(-(float) Math.PI / 2f);
            default -> {
            }
        }
        return matrix.translate(-centerX, -centerY, -centerZ);
    }

    @Unique
    private static void frogportOverhaul$applyMountPositionOnly(
            TransformedInstance instance,
            Matrix4f mountMatrix,
            float worldAnchorY
    ) {
        // The pose is copied so its rotation is kept. The part's local centre (0.5, 0.5, 0.5) is
        // taken through the pose and then through the mount matrix. The anchor offset rotated by
        // the mount is then removed and the unrotated offset added back, so the anchor stays
        // vertical in world space. For UP with an anchor of 0.1875, the rotated anchor is (0,
        // -0.1875, 0), so the centre rises by 0.375.
        Matrix4f positionOnlyPose = new Matrix4f(instance.pose);
        Vector3f localCenter = new Vector3f(.5f, .5f, .5f);
        Vector3f mountedCenter = positionOnlyPose.transformPosition(new Vector3f(localCenter));
        mountMatrix.transformPosition(mountedCenter);
        Vector3f rotatedAnchor = new Vector3f(0, worldAnchorY, 0);
        mountMatrix.transformDirection(rotatedAnchor);
        mountedCenter.sub(rotatedAnchor).add(0, worldAnchorY, 0);

        // setTranslation replaces the translation column. Subtracting the pose's own rotated local
        // centre makes that local point land exactly on mountedCenter.
        Vector3f transformedLocalCenter = positionOnlyPose.transformDirection(new Vector3f(localCenter));
        positionOnlyPose.setTranslation(mountedCenter.sub(transformedLocalCenter));
        instance.setTransform(positionOnlyPose).setChanged();
    }

    @Unique
    private static void frogportOverhaul$applyMount(
            TransformedInstance instance,
            Matrix4f mountMatrix
    ) {
        // The mount matrix is multiplied on the left, so the part's animated pose is applied first
        // and the mount rotation follows in world space.
        Matrix4f mountedPose = new Matrix4f(mountMatrix).mul(instance.pose);
        instance.setTransform(mountedPose).setChanged();
    }
}
