// Stand-in for Flywheel's AbstractVisual: a visual drawing through its context, updated each frame.
package dev.engine_room.flywheel.lib.visual;

import dev.engine_room.flywheel.api.instance.InstancerProvider;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;

public abstract class AbstractVisual {
    protected final VisualizationContext visualizationContext;

    protected AbstractVisual(VisualizationContext context) {
        this.visualizationContext = context;
    }

    protected InstancerProvider instancerProvider() {
        return visualizationContext.instancerProvider();
    }

    /** Called each frame before drawing. */
    public void beginFrame(float partialTick) {
    }

    public void delete() {
    }
}
