// Stand-in for Flywheel's VisualizationManager: the visuals of a client level, when visualization is on.
package dev.engine_room.flywheel.api.visualization;

import org.jetbrains.annotations.Nullable;

import dev.engine_room.flywheel.impl.VisualizationManagerImpl;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface VisualizationManager {
    static boolean supportsVisualization(@Nullable LevelAccessor level) {
        return VisualizationManagerImpl.supports(level);
    }

    @Nullable
    static VisualizationManager get(@Nullable LevelAccessor level) {
        return VisualizationManagerImpl.get(level);
    }

    VisualManager<BlockEntity> blockEntities();
}
