// Stand-in for Minecraft's LeverBlock: toggled by use; while on it powers its neighbours and, strongly, its support.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class LeverBlock extends FaceAttachedSwitchBlock {
    public LeverBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // No click sound plays, unlike Minecraft's lever.
        setPowered(state.cycle(POWERED), level, pos);
        return InteractionResult.CONSUME;
    }
}
