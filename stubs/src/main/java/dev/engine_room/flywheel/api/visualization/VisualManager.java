// Stand-in for Flywheel's VisualManager: queues objects whose visuals are to be made or removed on the next frame.
package dev.engine_room.flywheel.api.visualization;

public interface VisualManager<T> {
    void queueAdd(T object);

    void queueRemove(T object);
}
