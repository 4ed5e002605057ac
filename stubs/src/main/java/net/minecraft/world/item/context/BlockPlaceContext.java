// Stand-in for Minecraft's BlockPlaceContext: where a block item would place its block (in the clicked block if replaceable, else beside it).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        BlockHitResult hitResult = context.getHitResult();
        this.relativePos = hitResult.getBlockPos().relative(hitResult.getDirection());
        this.replaceClicked = getLevel().getBlockState(hitResult.getBlockPos()).canBeReplaced();
    }

    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? super.getClickedPos() : relativePos;
    }

    public boolean canPlace() {
        return getLevel().getBlockState(getClickedPos()).canBeReplaced();
    }
}
