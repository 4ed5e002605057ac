// Stand-in for Minecraft's FaceAttachedHorizontalDirectionalBlock: levers and buttons hung on the floor, a wall or the ceiling.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import org.jetbrains.annotations.Nullable;

public abstract class FaceAttachedHorizontalDirectionalBlock extends HorizontalDirectionalBlock {
    public static final EnumProperty<AttachFace> FACE = BlockStateProperties.ATTACH_FACE;

    protected FaceAttachedHorizontalDirectionalBlock(Properties properties) {
        super(properties);
    }

    /** Survives while the block it hangs on offers a full face toward it. */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return canAttach(level, pos, getConnectedDirection(state).getOpposite());
    }

    public static boolean canAttach(LevelReader level, BlockPos pos, Direction toward) {
        BlockPos supportPos = pos.relative(toward);
        return level.getBlockState(supportPos).isFaceSturdy(level, supportPos, toward.getOpposite());
    }

    /** Hung on the clicked face: floor when clicking a top face, ceiling for a bottom face, else the wall facing out. */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction clicked = context.getClickedFace();
        // Only the clicked face is tried, where Minecraft falls back through the player's looking
        // directions until one can survive.
        BlockState state = switch (clicked.getAxis()) {
            case Y -> defaultBlockState()
                .setValue(FACE, clicked == Direction.UP ? AttachFace.FLOOR : AttachFace.CEILING)
                .setValue(FACING, context.getHorizontalDirection());
            default -> defaultBlockState().setValue(FACE, AttachFace.WALL).setValue(FACING, clicked);
        };
        return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }

    /** The direction from the support toward this block. */
    protected static Direction getConnectedDirection(BlockState state) {
        AttachFace face = state.getValue(FACE);
        if (face == AttachFace.CEILING) {
            return Direction.DOWN;
        }
        if (face == AttachFace.FLOOR) {
            return Direction.UP;
        }
        return state.getValue(FACING);
    }
}
