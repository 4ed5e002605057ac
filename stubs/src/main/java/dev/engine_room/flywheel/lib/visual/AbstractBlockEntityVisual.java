// Stand-in for Flywheel's AbstractBlockEntityVisual: the visual of one block entity.
package dev.engine_room.flywheel.lib.visual;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class AbstractBlockEntityVisual<T extends BlockEntity> extends AbstractVisual {
    protected final T blockEntity;
    protected final BlockPos pos;
    protected final Level level;

    protected AbstractBlockEntityVisual(VisualizationContext context, T blockEntity, float partialTick) {
        super(context);
        this.blockEntity = blockEntity;
        this.pos = blockEntity.getBlockPos();
        this.level = blockEntity.getLevel();
    }

    /**
     * Returns the block position itself; Flywheel's visual position is the block position minus
     * the context's render origin.
     */
    public BlockPos getVisualPosition() {
        return pos;
    }
}
