/*
 * Static helpers for frogports attached to a face other than the floor, where DOWN or null means
 * an unrotated frogport. applyMountTransform rotates the pose stack about the block centre;
 * toWorldVector applies that same rotation to a vector and toLocalVector undoes it. getMountedYaw
 * uses toLocalVector to aim the frogport within its rotated frame, and getNameplatePoseOffset
 * gives a per-face shift.
 */
package dev.thing451.frogportoverhaul.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import dev.thing451.frogportoverhaul.frogport.FrogportAttachmentHelper;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class FrogportMountTransforms {
    private FrogportMountTransforms() {}

    public static Direction getAttachment(FrogportBlockEntity frogport) {
        return FrogportAttachmentHelper.getAttachmentDirection(frogport);
    }

    public static boolean isMounted(FrogportBlockEntity frogport) {
        return getAttachment(frogport) != Direction.DOWN;
    }

    public static Vec3 getNameplatePoseOffset(Direction attachment) {
        // Floor-mounted or unknown attachments need no shift; each other face gets a fixed offset
        // in block units.
        if (attachment == null || attachment == Direction.DOWN)
            return Vec3.ZERO;

        return switch (attachment) {
            case UP -> new Vec3(0, -1.4, 0);
            case NORTH -> new Vec3(0, 0.07, 0.42);
            case SOUTH -> new Vec3(0, 0.07, -0.42);
            case EAST -> new Vec3(-0.42, 0.07, 0);
            case WEST -> new Vec3(0.42, 0.07, 0);
            case DOWN -> Vec3.ZERO;
        };
    }

    public static void applyMountTransform(PoseStack poseStack, Direction attachment) {
        if (attachment == null || attachment == Direction.DOWN)
            return;

        // Moving to the block centre and back afterwards makes the rotation pivot around the
        // centre instead of the block corner.
        poseStack.translate(0.5, 0.5, 0.5);
        switch (attachment) {
            // These rotations match toWorldVector: 90 degrees about X takes (x, y, z) to (x, -z,
            // y), as in the NORTH case.
            case UP -> poseStack.mulPose(Axis.XP.rotationDegrees(180.0f));
            case NORTH -> poseStack.mulPose(Axis.XP.rotationDegrees(90.0f));
            case SOUTH -> poseStack.mulPose(Axis.XP.rotationDegrees(-90.0f));
            case EAST -> poseStack.mulPose(Axis.ZP.rotationDegrees(90.0f));
            case WEST -> poseStack.mulPose(Axis.ZP.rotationDegrees(-90.0f));
            default -> {
            }
        }
        poseStack.translate(-0.5, -0.5, -0.5);
    }

    public static Vec3 toLocalVector(Vec3 worldVector, Direction attachment) {
        if (worldVector == null || attachment == null || attachment == Direction.DOWN)
            return worldVector;

        double x = worldVector.x;
        double y = worldVector.y;
        double z = worldVector.z;
        return switch (attachment) {
            // Inverse of toWorldVector for each face: NORTH turns (x, y, z) into (x, z, -y), and
            // toWorldVector turns that back into (x, y, z).
            case UP -> new Vec3(x, -y, -z);
            case NORTH -> new Vec3(x, z, -y);
            case SOUTH -> new Vec3(x, -z, y);
            case EAST -> new Vec3(y, -x, z);
            case WEST -> new Vec3(-y, x, z);
            case DOWN -> worldVector;
        };
    }

    public static Vec3 toWorldVector(Vec3 localVector, Direction attachment) {
        if (localVector == null || attachment == null || attachment == Direction.DOWN)
            return localVector;

        double x = localVector.x;
        double y = localVector.y;
        double z = localVector.z;
        return switch (attachment) {
            case UP -> new Vec3(x, -y, -z);
            case NORTH -> new Vec3(x, -z, y);
            case SOUTH -> new Vec3(x, z, -y);
            case EAST -> new Vec3(-y, x, z);
            case WEST -> new Vec3(y, -x, z);
            case DOWN -> localVector;
        };
    }

    public static float getMountedYaw(FrogportBlockEntity frogport) {
        Direction attachment = getAttachment(frogport);
        if (attachment == Direction.DOWN)
            return frogport.getYaw();

        if (frogport.target == null || frogport.getLevel() == null)
            return frogport.passiveYaw;

        Vec3 worldTarget = frogport.target.getExactTargetLocation(frogport, frogport.getLevel(), frogport.getBlockPos())
            .subtract(Vec3.atCenterOf(frogport.getBlockPos()));
        Vec3 localTarget = toLocalVector(worldTarget, attachment);
        // A target along the local vertical axis has no horizontal direction, so the passive yaw
        // is kept.
        if (localTarget == null || localTarget.multiply(1, 0, 1).lengthSqr() <= 1.0e-6)
            return frogport.passiveYaw;
        // Yaw is atan2(x, z) in degrees plus 180: a local target at (0, 0, 1) gives 180, one at
        // (1, 0, 0) gives 270.
        return (float) (Mth.atan2(localTarget.x, localTarget.z) * Mth.RAD_TO_DEG) + 180.0f;
    }
}
