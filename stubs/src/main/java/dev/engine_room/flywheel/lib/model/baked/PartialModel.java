// Stand-in for Flywheel's PartialModel: a named block model part (the model files are not loaded here).
package dev.engine_room.flywheel.lib.model.baked;

import net.minecraft.resources.ResourceLocation;

public final class PartialModel {
    private final ResourceLocation modelLocation;

    private PartialModel(ResourceLocation modelLocation) {
        this.modelLocation = modelLocation;
    }

    /**
     * Each call makes a new, unequal object; Flywheel's returns the same object for the same
     * location.
     */
    public static PartialModel of(ResourceLocation modelLocation) {
        return new PartialModel(modelLocation);
    }

    @Override
    public String toString() {
        return "PartialModel[" + modelLocation + "]";
    }
}
