// Stand-in for Minecraft's BlockPos: an immutable block position, packed to a long and streamed as one.
package net.minecraft.core;

import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.codec.StreamCodec;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public BlockPos decode(ByteBuf buf) {
            return BlockPos.of(buf.readLong());
        }

        @Override
        public void encode(ByteBuf buf, BlockPos pos) {
            buf.writeLong(pos.asLong());
        }
    };
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos of(long packed) {
        int x = (int) (packed >> (64 - XZ_BITS));
        int z = (int) (packed << XZ_BITS >> (64 - XZ_BITS));
        int y = (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
        return new BlockPos(x, y, z);
    }

    public long asLong() {
        long mask = (1L << XZ_BITS) - 1;
        return ((getX() & mask) << (64 - XZ_BITS)) | ((getZ() & mask) << Y_BITS) | (getY() & ((1L << Y_BITS) - 1));
    }

    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        // Builds a list of fresh positions, x fastest, then z, then y; Minecraft yields one reused
        // mutable position lazily, x fastest, then y, then z.
        List<BlockPos> list = new ArrayList<>();
        for (int y = Math.min(a.getY(), b.getY()); y <= Math.max(a.getY(), b.getY()); y++) {
            for (int z = Math.min(a.getZ(), b.getZ()); z <= Math.max(a.getZ(), b.getZ()); z++) {
                for (int x = Math.min(a.getX(), b.getX()); x <= Math.max(a.getX(), b.getX()); x++) {
                    list.add(new BlockPos(x, y, z));
                }
            }
        }
        return list;
    }

    public BlockPos immutable() {
        return this;
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos offset(Vec3i v) {
        return offset(v.getX(), v.getY(), v.getZ());
    }

    public BlockPos subtract(Vec3i v) {
        return offset(-v.getX(), -v.getY(), -v.getZ());
    }

    public BlockPos multiply(int factor) {
        return new BlockPos(getX() * factor, getY() * factor, getZ() * factor);
    }

    public BlockPos relative(Direction direction) {
        return offset(direction.getNormal());
    }

    public BlockPos above() {
        return relative(Direction.UP);
    }

    public BlockPos below() {
        return relative(Direction.DOWN);
    }

    public double distSqr(Vec3i other) {
        double dx = getX() - other.getX();
        double dy = getY() - other.getY();
        double dz = getZ() - other.getZ();
        return dx * dx + dy * dy + dz * dz;
    }
}
