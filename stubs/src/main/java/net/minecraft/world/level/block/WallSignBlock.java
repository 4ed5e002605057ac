// Stand-in for Minecraft's WallSignBlock: a sign hung on the side of a block, facing away from it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class WallSignBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public WallSignBlock(Properties properties) {
        super(properties);
    }

    /** Hung on the clicked side of a block; there is no wall to hang on when a top or bottom face is clicked. */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction clicked = context.getClickedFace();
        // No support check here, unlike Minecraft's wall sign.
        return clicked.getAxis().isHorizontal() ? defaultBlockState().setValue(FACING, clicked) : null;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SignBlockEntity(pos, state);
    }
}
