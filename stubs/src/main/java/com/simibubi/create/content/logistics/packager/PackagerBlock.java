// Stand-in for Create's PackagerBlock: the packager block with its block entity.
package com.simibubi.create.content.logistics.packager;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike Create's packager, this block has no facing or powered state.
 */
public class PackagerBlock extends Block implements IBE {
    public PackagerBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PackagerBlockEntity(AllBlockEntityTypes.PACKAGER, pos, state);
    }
}
