// Stand-in for Minecraft's Direction: the six block faces with their normals, axes and 3D/2D indices.
package net.minecraft.core;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, 1, -1, Axis.Y, new Vec3i(0, -1, 0)),
    UP(1, 0, -1, Axis.Y, new Vec3i(0, 1, 0)),
    NORTH(2, 3, 2, Axis.Z, new Vec3i(0, 0, -1)),
    SOUTH(3, 2, 0, Axis.Z, new Vec3i(0, 0, 1)),
    WEST(4, 5, 1, Axis.X, new Vec3i(-1, 0, 0)),
    EAST(5, 4, 3, Axis.X, new Vec3i(1, 0, 0));

    private final int data3d;
    private final int opposite;
    private final int data2d;
    private final Axis axis;
    private final Vec3i normal;

    Direction(int data3d, int opposite, int data2d, Axis axis, Vec3i normal) {
        this.data3d = data3d;
        this.opposite = opposite;
        this.data2d = data2d;
        this.axis = axis;
        this.normal = normal;
    }

    public static Direction from3DDataValue(int value) {
        return values()[Math.abs(value % 6)];
    }

    public static Direction from2DDataValue(int value) {
        // Negative values wrap with floorMod here, so -1 gives EAST; Minecraft takes the absolute
        // value of value % 4, so -1 gives WEST.
        int index = Math.floorMod(value, 4);
        for (Direction direction : values()) {
            if (direction.data2d == index) {
                return direction;
            }
        }
        throw new IllegalStateException();
    }

    /** The horizontal direction closest to a yaw in degrees (0 = south, 90 = west). */
    public static Direction fromYRot(double yaw) {
        return from2DDataValue((int) Math.floor(yaw / 90.0D + 0.5D));
    }

    public int get3DDataValue() {
        return data3d;
    }

    public Direction getOpposite() {
        return values()[opposite];
    }

    public Vec3i getNormal() {
        return normal;
    }

    public int getStepX() {
        return normal.getX();
    }

    public int getStepY() {
        return normal.getY();
    }

    public int getStepZ() {
        return normal.getZ();
    }

    public Axis getAxis() {
        return axis;
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String getSerializedName() {
        return getName();
    }

    public enum Axis {
        X, Y, Z;

        public boolean isHorizontal() {
            return this != Y;
        }
    }
}
