// Stand-in for Flywheel's Instancer: hands out instances of one model and takes over instances of another.
package dev.engine_room.flywheel.api.instance;

import org.jetbrains.annotations.Nullable;

public interface Instancer<I extends Instance> {
    I createInstance();

    void stealInstance(@Nullable I instance);
}
