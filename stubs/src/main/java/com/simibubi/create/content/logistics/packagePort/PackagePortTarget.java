// Stand-in for Create's PackagePortTarget: where a package port sends to and receives from, saved with the port.
package com.simibubi.create.content.logistics.packagePort;

import org.jetbrains.annotations.Nullable;

import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlockEntity;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public abstract class PackagePortTarget {
    /** The target block's position relative to the port. */
    public BlockPos relativePos;

    protected PackagePortTarget(BlockPos relativePos) {
        this.relativePos = relativePos;
    }

    /** Called once when the port takes this target, before register. */
    public void setup(PackagePortBlockEntity ppbe, LevelAccessor level, BlockPos portPos) {
    }

    /** Tells the target block about the port, so it can hand packages to it. */
    public void register(PackagePortBlockEntity ppbe, LevelAccessor level, BlockPos portPos) {
    }

    public void deregister(PackagePortBlockEntity ppbe, LevelAccessor level, BlockPos portPos) {
    }

    public abstract boolean canSupport(BlockEntity be);

    /** The exact point packages are exchanged at, or Vec3.ZERO when the target block is gone. */
    public abstract Vec3 getExactTargetLocation(PackagePortBlockEntity ppbe, LevelAccessor level, BlockPos portPos);

    /** Hands a box from the port to the target; answers whether the target took it. */
    public abstract boolean export(LevelAccessor level, BlockPos portPos, ItemStack box, boolean simulate);

    protected abstract void writeExtra(CompoundTag tag);

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        // Every target is saved as chain_conveyor in this stub, and read rebuilds only chain
        // conveyor targets, unlike Create, which also has a train station target type for
        // postboxes.
        tag.putString("Type", "chain_conveyor");
        tag.putLong("RelativePos", relativePos.asLong());
        writeExtra(tag);
        return tag;
    }

    @Nullable
    public static PackagePortTarget read(CompoundTag tag) {
        if (!"chain_conveyor".equals(tag.getString("Type"))) {
            return null;
        }
        BlockPos connection = tag.contains("Connection") ? BlockPos.of(tag.getLong("Connection")) : null;
        return new ChainConveyorFrogportTarget(BlockPos.of(tag.getLong("RelativePos")), tag.getFloat("ChainPos"),
                connection, tag.getBoolean("Flipped"));
    }

    protected BlockEntity be(LevelAccessor level, BlockPos portPos) {
        return level.getBlockEntity(portPos.offset(relativePos));
    }

    /** A point on a chain conveyor: an angle on its loop (connection null) or a distance along one of its connections. */
    public static class ChainConveyorFrogportTarget extends PackagePortTarget {
        public float chainPos;
        @Nullable
        public BlockPos connection;
        public boolean flipped;

        public ChainConveyorFrogportTarget(BlockPos relativePos, float chainPos, @Nullable BlockPos connection, boolean flipped) {
            super(relativePos);
            this.chainPos = chainPos;
            this.connection = connection;
            this.flipped = flipped;
        }

        @Override
        public void setup(PackagePortBlockEntity ppbe, LevelAccessor level, BlockPos portPos) {
            if (connection == null && be(level, portPos) instanceof ChainConveyorBlockEntity conveyor) {
                chainPos = conveyor.wrapAngle(chainPos);
            }
        }

        @Override
        public void register(PackagePortBlockEntity ppbe, LevelAccessor level, BlockPos portPos) {
            if (!(be(level, portPos) instanceof ChainConveyorBlockEntity conveyor)) {
                return;
            }
            ChainConveyorBlockEntity.ConnectedPort port =
                    new ChainConveyorBlockEntity.ConnectedPort(chainPos, connection, ppbe.getFilterString());
            (connection == null ? conveyor.loopPorts : conveyor.travelPorts).put(relativePos.multiply(-1), port);
            conveyor.notifyUpdate();
        }

        @Override
        public void deregister(PackagePortBlockEntity ppbe, LevelAccessor level, BlockPos portPos) {
            if (!(be(level, portPos) instanceof ChainConveyorBlockEntity conveyor)) {
                return;
            }
            BlockPos key = relativePos.multiply(-1);
            conveyor.loopPorts.remove(key);
            conveyor.travelPorts.remove(key);
            conveyor.notifyUpdate();
        }

        @Override
        public boolean canSupport(BlockEntity be) {
            return be instanceof FrogportBlockEntity;
        }

        @Override
        public Vec3 getExactTargetLocation(PackagePortBlockEntity ppbe, LevelAccessor level, BlockPos portPos) {
            if (!(be(level, portPos) instanceof ChainConveyorBlockEntity conveyor)) {
                return Vec3.ZERO;
            }
            return conveyor.getPackagePosition(chainPos, connection);
        }

        @Override
        public boolean export(LevelAccessor level, BlockPos portPos, ItemStack box, boolean simulate) {
            if (!(be(level, portPos) instanceof ChainConveyorBlockEntity conveyor)) {
                return false;
            }
            if (connection != null && !conveyor.connections.contains(connection)) {
                return false;
            }
            if (!simulate) {
                conveyor.addPackage(box, chainPos, connection);
            }
            return true;
        }

        @Override
        protected void writeExtra(CompoundTag tag) {
            tag.putFloat("ChainPos", chainPos);
            if (connection != null) {
                tag.putLong("Connection", connection.asLong());
            }
            tag.putBoolean("Flipped", flipped);
        }
    }
}
