// Stand-in for Minecraft's ComparatorBlock: a redstone comparator reading the block behind it (its analog output signal) after a short delay.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ComparatorBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Outputs the rear signal as read, without the compare and subtract modes or side inputs of
 * Minecraft's comparator, and every neighbour change schedules another tick two game ticks later.
 */
public class ComparatorBlock extends HorizontalDirectionalBlock implements EntityBlock {
    private static final int DELAY = 2;

    public ComparatorBlock(Properties properties) {
        super(properties);
    }

    /** Its back (the input) faces the player placing it. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ComparatorBlockEntity(pos, state);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (!level.isClientSide() && !oldState.is(this)) {
            level.scheduleTick(pos, this, DELAY);
        }
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
                                   boolean movedByPiston) {
        if (!level.isClientSide()) {
            level.scheduleTick(pos, this, DELAY);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        BlockPos back = pos.relative(state.getValue(FACING));
        BlockState input = level.getBlockState(back);
        int signal = input.hasAnalogOutputSignal() ? input.getAnalogOutputSignal(level, back) : level.getSignal(back, state.getValue(FACING));
        if (level.getBlockEntity(pos) instanceof ComparatorBlockEntity comparator && comparator.getOutputSignal() != signal) {
            comparator.setOutputSignal(signal);
            level.updateNeighborsAt(pos, this);
        }
    }
}
