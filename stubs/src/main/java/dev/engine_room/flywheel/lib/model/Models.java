// Stand-in for Flywheel's Models: the model drawn for a partial model.
package dev.engine_room.flywheel.lib.model;

import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;

public final class Models {
    private Models() {
    }

    public static Model partial(PartialModel partial) {
        return new Partial(partial);
    }

    /** The model of one partial model; equal for the same partial. */
    public record Partial(PartialModel partial) implements Model {
    }
}
