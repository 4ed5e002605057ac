/*
 * Client-side drawing for frogports that Guardian marks as waiting or faulted. renderFaultEyes
 * draws a red X over each eye of a FAULTED frogport: it rebuilds the head pitch from the target
 * direction and the animation progress, then maps the corners of each X from block-local model
 * space to world space by pitching about HEAD_PIVOT, turning about the block centre and applying
 * the mount attachment. renderInspectedLastKnownLink draws a link and marker to the saved target
 * of the frogport a player wearing goggles is looking at. Outliner keys include the block
 * position, so several frogports keep separate outlines. Config flags and the redstone-disabled
 * state gate both paths.
 */
package dev.thing451.frogportoverhaul.client;

import com.simibubi.create.content.equipment.goggles.GogglesItem;
import com.simibubi.create.content.logistics.packagePort.PackagePortTargetSelectionHandler;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import dev.thing451.frogportoverhaul.config.FrogportOverhaulConfig;
import dev.thing451.frogportoverhaul.frogport.FrogportOverhaulData;
import dev.thing451.frogportoverhaul.frogport.FrogportVisualState;

import net.createmod.catnip.outliner.Outliner;
import net.createmod.catnip.theme.Color;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class FaultedFrogportVisuals {
    private static final Color FAULT_COLOR = new Color(0xE33434);
    private static final Color WAITING_COLOR = new Color(0xF2C94C);
    /**
     * The eye constants are block-local model coordinates in block units; goggles move the eye
     * surface from 0.103125 to 0.090625 on Z.
     */
    private static final double EYE_CROSS_HALF_SIZE = 0.0525;
    private static final float EYE_CROSS_LINE_WIDTH = 0.01875F;
    private static final double LEFT_EYE_X = 0.2125;
    private static final double RIGHT_EYE_X = 0.7875;
    private static final double EYE_Y = 0.7875;
    private static final double BARE_EYE_SURFACE_Z = 0.103125;
    private static final double GOGGLE_EYE_SURFACE_Z = 0.090625;

    // Block-local point the head pitches around.
    private static final Vec3 HEAD_PIVOT = new Vec3(0.5, 0.625, 0.6875);

    private FaultedFrogportVisuals() {
    }

    /**
     * Draws only when both config flags are on, the frogport exposes the overhaul data, its
     * redstone-disabled flag is off and its state is FAULTED; eye indices 0 and 1 keep the outline
     * keys apart.
     */
    public static void renderFaultEyes(FrogportBlockEntity frogport, float partialTicks) {
        if (!FrogportOverhaulConfig.guardianEnabled() || !FrogportOverhaulConfig.faultEyesEnabled()) {
            return;
        }

        if (!(frogport instanceof FrogportOverhaulData data)
            || data.frogportOverhaul$isRedstoneDisabled()
            || data.frogportOverhaul$getVisualState() != FrogportVisualState.FAULTED) {
            return;
        }

        float headPitch = calculateHeadPitch(frogport, partialTicks);
        double eyeSurfaceZ = frogport.goggles ? GOGGLE_EYE_SURFACE_Z : BARE_EYE_SURFACE_Z;
        renderEye(frogport, headPitch, 0, LEFT_EYE_X, eyeSurfaceZ);
        renderEye(frogport, headPitch, 1, RIGHT_EYE_X, eyeSurfaceZ);
    }

    /**
     * Needs goggles and a block hit on a frogport that has a last-known target; NORMAL state draws
     * nothing. Holding shift enlarges the marker from 0.06 to 0.1 radius and the line from 0.2 to
     * 0.32 width.
     */
    public static void renderInspectedLastKnownLink() {
        if (!FrogportOverhaulConfig.guardianEnabled()
            || !FrogportOverhaulConfig.lastKnownLinkVisualEnabled()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null
            || minecraft.level == null
            || !GogglesItem.isWearingGoggles(minecraft.player)
            || minecraft.hitResult == null
            || minecraft.hitResult.getType() != HitResult.Type.BLOCK) {
            return;
        }

        BlockPos pos = ((BlockHitResult) minecraft.hitResult).getBlockPos();
        if (!(minecraft.level.getBlockEntity(pos) instanceof FrogportBlockEntity frogport)
            || !(frogport instanceof FrogportOverhaulData data)
            || data.frogportOverhaul$isRedstoneDisabled()
            || !data.frogportOverhaul$hasLastKnownTarget()) {
            return;
        }

        FrogportVisualState state = data.frogportOverhaul$getVisualState();
        if (state == FrogportVisualState.NORMAL) {
            return;
        }

        Color color = state == FrogportVisualState.FAULTED ? FAULT_COLOR : WAITING_COLOR;
        Vec3 target = data.frogportOverhaul$getLastKnownTarget();
        PackagePortTargetSelectionHandler.animateConnection(
            minecraft,
            Vec3.atBottomCenterOf(pos),
            target,
            color
        );
        float width = minecraft.player.isShiftKeyDown() ? 0.32F : 0.2F;
        double markerRadius = minecraft.player.isShiftKeyDown() ? 0.1 : 0.06;
        Outliner.getInstance()
            .chaseAABB("FrogportOverhaulLastKnown:" + pos.asLong(), box(target, markerRadius))
            .colored(color)
            .lineWidth(width)
            .disableLineNormals();
    }

    /**
     * Starts from 80 degrees; with a target, the block-centre-to-target vector (lowered 0.75
     * unless depositing mid-animation) is taken into the mount's local frame, and atan2 gives the
     * tongue pitch in degrees. Example: local y 1.0 and horizontal 1.8125 give atan2(1, 2) ≈
     * 26.6°, doubled to 53.1° and clamped up to 60°.
     */
    private static float calculateHeadPitch(FrogportBlockEntity frogport, float partialTicks) {
        float headPitch = 80.0F;
        float tonguePitch = 0.0F;
        float headPitchModifier = 1.0F;
        boolean hasTarget = frogport.target != null;
        boolean animating = frogport.isAnimationInProgress();
        boolean depositing = frogport.currentlyDepositing;

        if (hasTarget && frogport.getLevel() != null) {
            Vec3 diff = frogport.target.getExactTargetLocation(frogport, frogport.getLevel(), frogport.getBlockPos())
                .subtract(0, animating && depositing ? 0 : 0.75, 0)
                .subtract(Vec3.atCenterOf(frogport.getBlockPos()));
            Direction attachment = FrogportMountTransforms.getAttachment(frogport);
            diff = FrogportMountTransforms.toLocalVector(diff, attachment);
            tonguePitch = (float) Mth.atan2(diff.y, diff.multiply(1, 0, 1).length() + 0.1875) * 57.295776F;
            headPitch = Mth.clamp(tonguePitch * 2.0F, 60.0F, 100.0F);
        }

        // The depositing curve 1-(2.5p-1)^4 peaks at 1 when p = 0.4 and falls to 0 at p = 0 and
        // 0.8; the other curve stays 1 until (1.5p)^2 passes 0.5 and reaches 0 at p = 2/3.
        if (animating) {
            float progress = frogport.animationProgress.getValue(partialTicks);
            if (depositing) {
                headPitchModifier = (float) Math.max(0.0, 1.0 - Math.pow(progress * 1.25 * 2.0 - 1.0, 4.0));
            } else {
                headPitchModifier = 1.0F - (float) Math.min(
                    1.0,
                    Math.max(0.0, (Math.pow(progress * 1.5, 2.0) - 0.5) * 2.0)
                );
            }
        } else {
            // When idle, the same bell curve runs on anticipation progress; with zero anticipation
            // the modifier is 0, giving a pitch of 0.
            float anticipation = frogport.anticipationProgress.getValue(partialTicks);
            headPitchModifier = anticipation > 0.0F
                ? (float) Math.max(0.0, 1.0 - Math.pow(anticipation * 1.25 * 2.0 - 1.0, 4.0))
                : 0.0F;
        }

        headPitch *= headPitchModifier;
        // Manual opening forces at least 60 degrees times its progress, whatever the other
        // animations give.
        return Math.max(headPitch, frogport.manualOpenAnimationProgress.getValue(partialTicks) * 60.0F);
    }

    /**
     * Takes the four corners of a square of half-size 0.0525 around the eye centre; the two
     * diagonals drawn between opposite corners form the X.
     */
    private static void renderEye(
        FrogportBlockEntity frogport,
        float headPitch,
        int eye,
        double eyeX,
        double eyeSurfaceZ
    ) {
        Vec3 upperLeft =
            localToWorld(frogport, headPitch, eyeX - EYE_CROSS_HALF_SIZE, EYE_Y + EYE_CROSS_HALF_SIZE, eyeSurfaceZ);
        Vec3 lowerRight =
            localToWorld(frogport, headPitch, eyeX + EYE_CROSS_HALF_SIZE, EYE_Y - EYE_CROSS_HALF_SIZE, eyeSurfaceZ);
        Vec3 lowerLeft =
            localToWorld(frogport, headPitch, eyeX - EYE_CROSS_HALF_SIZE, EYE_Y - EYE_CROSS_HALF_SIZE, eyeSurfaceZ);
        Vec3 upperRight =
            localToWorld(frogport, headPitch, eyeX + EYE_CROSS_HALF_SIZE, EYE_Y + EYE_CROSS_HALF_SIZE, eyeSurfaceZ);

        renderEyeStroke(frogport, eye, 0, upperLeft, lowerRight);
        renderEyeStroke(frogport, eye, 1, lowerLeft, upperRight);
    }

    private static void renderEyeStroke(
        FrogportBlockEntity frogport,
        int eye,
        int stroke,
        Vec3 start,
        Vec3 end
    ) {
        // The key combines block position, eye and stroke, so all four lines of a frogport and
        // those of other frogports stay separate outlines.
        Outliner.getInstance()
            .showLine("FrogportOverhaulDeadEye:" + frogport.getBlockPos().asLong() + ":" + eye + ":" + stroke,
                start,
                end)
            .colored(FAULT_COLOR)
            .lineWidth(EYE_CROSS_LINE_WIDTH)
            .disableLineNormals();
    }

    /**
     * Rotates the point's Y and Z about HEAD_PIVOT by the head pitch (X is unchanged), then turns
     * X and Z about the block centre by the negated yaw. Floor mounts (attachment DOWN) use getYaw
     * and others getMountedYaw. toWorldVector then orients the offset from the block centre for
     * the attachment. At pitch 0 and yaw 0 on a floor mount, the point lands at its block-local
     * spot.
     */
    private static Vec3 localToWorld(
        FrogportBlockEntity frogport,
        float headPitch,
        double localX,
        double localY,
        double localZ
    ) {
        Vec3 relativeToPivot = new Vec3(
            localX - HEAD_PIVOT.x,
            localY - HEAD_PIVOT.y,
            localZ - HEAD_PIVOT.z
        );
        double pitchRadians = Math.toRadians(headPitch);
        double pitchCos = Math.cos(pitchRadians);
        double pitchSin = Math.sin(pitchRadians);
        double pitchedY = relativeToPivot.y * pitchCos - relativeToPivot.z * pitchSin;
        double pitchedZ = relativeToPivot.y * pitchSin + relativeToPivot.z * pitchCos;
        double pitchedX = relativeToPivot.x + HEAD_PIVOT.x;
        pitchedY += HEAD_PIVOT.y;
        pitchedZ += HEAD_PIVOT.z;

        double centeredX = pitchedX - 0.5;
        double centeredZ = pitchedZ - 0.5;
        Direction attachment = FrogportMountTransforms.getAttachment(frogport);
        float localYaw = attachment == Direction.DOWN
            ? frogport.getYaw()
            : FrogportMountTransforms.getMountedYaw(frogport);
        double yawRadians = Math.toRadians(-localYaw);
        double yawCos = Math.cos(yawRadians);
        double yawSin = Math.sin(yawRadians);
        double rotatedX = centeredX * yawCos - centeredZ * yawSin;
        double rotatedZ = centeredX * yawSin + centeredZ * yawCos;

        Vec3 mountedOffset = FrogportMountTransforms.toWorldVector(
            new Vec3(rotatedX, pitchedY - 0.5, rotatedZ),
            attachment
        );
        BlockPos pos = frogport.getBlockPos();
        return new Vec3(
            pos.getX() + 0.5 + mountedOffset.x,
            pos.getY() + 0.5 + mountedOffset.y,
            pos.getZ() + 0.5 + mountedOffset.z
        );
    }

    /**
     * Builds a cube of side 2 × radius centred on the point, used as the target marker.
     */
    private static AABB box(Vec3 center, double radius) {
        return new AABB(
            center.x - radius,
            center.y - radius,
            center.z - radius,
            center.x + radius,
            center.y + radius,
            center.z + radius
        );
    }
}
