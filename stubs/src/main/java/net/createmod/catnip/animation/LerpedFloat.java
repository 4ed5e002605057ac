// Stand-in for Catnip's LerpedFloat: a float that moves toward a target each tick and is read between ticks.
package net.createmod.catnip.animation;

public class LerpedFloat {
    private float previousValue;
    private float value;
    private float chaseTarget;
    private float chaseSpeed;

    public static LerpedFloat linear() {
        return new LerpedFloat();
    }

    public LerpedFloat startWithValue(double value) {
        this.previousValue = (float) value;
        this.value = (float) value;
        this.chaseTarget = (float) value;
        return this;
    }

    public void setValue(double value) {
        this.previousValue = this.value;
        this.value = (float) value;
    }

    /** Moves toward target by at most speed per tick (linear chase). */
    public LerpedFloat chase(double target, double speed) {
        this.chaseTarget = (float) target;
        this.chaseSpeed = (float) speed;
        return this;
    }

    public void tickChaser() {
        previousValue = value;
        float diff = chaseTarget - value;
        if (Math.abs(diff) <= chaseSpeed) {
            value = chaseTarget;
        } else {
            value += Math.signum(diff) * chaseSpeed;
        }
    }

    public float getValue() {
        return value;
    }

    public float getValue(float partialTicks) {
        return previousValue + (value - previousValue) * partialTicks;
    }
}
