// Stand-in for Create's PackagerBlockEntity: a packager, addressed by the sign on it.
package com.simibubi.create.content.logistics.packager;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class PackagerBlockEntity extends SmartBlockEntity {
    /** The address written on a sign attached to the packager ("" when none). */
    public String signBasedAddress = "";

    public PackagerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Now and then the server reads the address off the signs and tells the clients when it changed. */
    @Override
    public void lazyTick() {
        super.lazyTick();
        String address = getLevel() instanceof ServerLevel level ? signAddress(level) : signBasedAddress;
        if (!address.equals(signBasedAddress)) {
            signBasedAddress = address;
            notifyUpdate();
        }
    }

    /** The words on the front of the first sign hung on one of the packager's sides, joined by spaces. */
    private String signAddress(Level level) {
        for (Direction side : Direction.values()) {
            BlockPos signPos = getBlockPos().relative(side);
            BlockState state = level.getBlockState(signPos);
            if (state.getBlock() instanceof WallSignBlock && state.getValue(WallSignBlock.FACING) == side
                    && level.getBlockEntity(signPos) instanceof SignBlockEntity sign) {
                String address = String.join(" ", sign.getMessages(true)).trim().replaceAll(" +", " ");
                if (!address.isEmpty()) {
                    return address;
                }
            }
        }
        return "";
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
