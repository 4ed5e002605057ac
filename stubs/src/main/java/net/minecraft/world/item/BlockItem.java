// Stand-in for Minecraft's BlockItem: places its block against the clicked face.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return place(new BlockPlaceContext(context));
    }

    /** Places the block; a cancelled BlockEvent.EntityPlaceEvent puts the old block back. */
    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) {
            return InteractionResult.FAIL;
        }
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = block.getStateForPlacement(context);
        if (state == null || !state.canSurvive(level, pos)) {
            return InteractionResult.FAIL;
        }
        // Minecraft also sets the block on the client before reporting success; this stub returns
        // success there without changing the level.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        BlockState replaced = level.getBlockState(pos);
        if (!level.setBlock(pos, state, Block.UPDATE_ALL | Block.UPDATE_IMMEDIATE)) {
            return InteractionResult.FAIL;
        }
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        BlockState placed = level.getBlockState(pos);
        block.setPlacedBy(level, pos, placed, player, stack);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, replaced, placed)).isCanceled()) {
            level.setBlock(pos, replaced, Block.UPDATE_ALL);
            return InteractionResult.FAIL;
        }
        if (player == null || !player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        return InteractionResult.CONSUME;
    }
}
