// Stand-in for Minecraft's BlockPlaceContext: where a block item would place its block (in the clicked block if replaceable, else beside it).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        this(player.level(), player, hand, itemStack, hitResult);
    }

    protected BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        super(level, player, hand, itemStack, hitResult);
        this.relativePos = hitResult.getBlockPos().relative(hitResult.getDirection());
        this.replaceClicked = level.getBlockState(hitResult.getBlockPos()).canBeReplaced();
    }

    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? super.getClickedPos() : relativePos;
    }

    public boolean canPlace() {
        return getLevel().getBlockState(getClickedPos()).canBeReplaced();
    }

    public boolean replacingClickedOnBlock() {
        return replaceClicked;
    }
}
