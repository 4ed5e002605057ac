// Stand-in for Create's PostboxBlock: a coloured postbox, whose block entity is a package port.
package com.simibubi.create.content.logistics.packagePort.postbox;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class PostboxBlock extends Block implements IBE {
    /** The colour only tints the postbox's model, which the stand-in does not draw. */
    public PostboxBlock(Properties properties, DyeColor color) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PostboxBlockEntity(AllBlockEntityTypes.PACKAGE_POSTBOX, pos, state);
    }
}
