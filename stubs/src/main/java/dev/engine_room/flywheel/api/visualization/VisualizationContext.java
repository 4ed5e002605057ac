// Stand-in for Flywheel's VisualizationContext: what a visual draws through.
package dev.engine_room.flywheel.api.visualization;

import dev.engine_room.flywheel.api.instance.InstancerProvider;

public interface VisualizationContext {
    InstancerProvider instancerProvider();
}
