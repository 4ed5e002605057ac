// Stand-in for Minecraft's ButtonBlock: pressed by use, it powers like a lever until a scheduled tick releases it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Presses and releases silently, unlike Minecraft's button, which plays a click for each; a press
 * schedules its release ticksToStayPressed ticks later.
 */
public class ButtonBlock extends FaceAttachedSwitchBlock {
    private final int ticksToStayPressed;

    public ButtonBlock(int ticksToStayPressed, Properties properties) {
        super(properties);
        this.ticksToStayPressed = ticksToStayPressed;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (state.getValue(POWERED)) {
            return InteractionResult.CONSUME;
        }
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        setPowered(state.setValue(POWERED, true), level, pos);
        level.scheduleTick(pos, this, ticksToStayPressed);
        return InteractionResult.CONSUME;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.getValue(POWERED)) {
            setPowered(state.setValue(POWERED, false), level, pos);
        }
    }
}
