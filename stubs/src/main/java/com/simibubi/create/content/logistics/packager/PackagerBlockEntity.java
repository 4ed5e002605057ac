// Stand-in for Create's PackagerBlockEntity: a packager, addressed by the sign on it.
package com.simibubi.create.content.logistics.packager;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class PackagerBlockEntity extends SmartBlockEntity {
    /** The address written on a sign attached to the packager ("" when none). */
    public String signBasedAddress = "";

    public PackagerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putString("SignAddress", signBasedAddress);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        signBasedAddress = tag.getString("SignAddress");
    }
}
