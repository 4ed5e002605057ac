// Stand-in for Minecraft's Entity: something in a level with a position, a view direction and eyes to pick blocks with.
package net.minecraft.world.entity;

import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private boolean shiftKeyDown;

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void setPos(Vec3 pos) {
        position = pos;
    }

    /** Pitch in degrees: positive looks down. */
    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        // Clamped here; Minecraft's setXRot keeps any finite pitch unclamped.
        this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
    }

    /** Yaw in degrees: 0 looks south, 90 west. */
    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public float getEyeHeight() {
        return 1.62F;
    }

    public Vec3 getEyePosition() {
        return position.add(0.0D, getEyeHeight(), 0.0D);
    }

    public Vec3 getViewVector(float partialTicks) {
        return Vec3.directionFromRotation(xRot, yRot);
    }

    /** The block seen along the view from the eyes within the distance (a miss result when none). */
    public HitResult pick(double distance, float partialTicks, boolean includeFluids) {
        Vec3 eyes = getEyePosition();
        // Ignores partialTicks and includeFluids; Minecraft's pick can also stop at fluids.
        return level.clip(eyes, eyes.add(getViewVector(partialTicks).scale(distance)));
    }

    public double distanceToSqr(Vec3 point) {
        return position.distanceToSqr(point);
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }
}
