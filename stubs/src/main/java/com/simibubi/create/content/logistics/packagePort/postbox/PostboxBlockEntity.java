// Stand-in for Create's PostboxBlockEntity: a package port on a train station's network; it shares the Frogport's screen.
package com.simibubi.create.content.logistics.packagePort.postbox;

import com.simibubi.create.content.logistics.packagePort.PackagePortBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class PostboxBlockEntity extends PackagePortBlockEntity {
    public PostboxBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
