// Stand-in for Create's IBE: a block whose SmartBlockEntity the level ticks.
package com.simibubi.create.foundation.block;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public interface IBE extends EntityBlock {
    @Override
    default <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Always gives a ticker; Create's gives null for block entities that aren't smart.
        return (tickLevel, pos, tickState, blockEntity) -> {
            if (blockEntity instanceof SmartBlockEntity smart) {
                smart.tick();
            }
        };
    }
}
