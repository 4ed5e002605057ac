// Stand-in for Flywheel's TransformedInstance: an instance with a pose matrix and a colour tint.
package dev.engine_room.flywheel.lib.instance;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.instance.Instancer;

public class TransformedInstance implements Instance {
    public final Matrix4f pose = new Matrix4f();
    public int color = 0xFFFFFF;
    public Instancer<TransformedInstance> instancer;
    public int changes;

    public TransformedInstance(Instancer<TransformedInstance> instancer) {
        this.instancer = instancer;
    }

    public TransformedInstance setTransform(Matrix4fc transform) {
        pose.set(transform);
        return this;
    }

    public TransformedInstance colorRgb(int rgb) {
        color = rgb & 0xFFFFFF;
        return this;
    }

    public void setChanged() {
        changes++;
    }

    /**
     * Empty here, so the instance stays listed in its instancer; Flywheel's delete removes it.
     */
    public void delete() {
    }
}
