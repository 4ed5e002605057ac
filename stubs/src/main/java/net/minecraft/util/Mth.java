// Stand-in for Minecraft's Mth: small maths helpers.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float RAD_TO_DEG = 180.0F / PI;

    private Mth() {
    }

    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    /**
     * Exact Math.atan2 here; Minecraft's Mth.atan2 uses a table approximation.
     */
    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }
}
