// Stand-in for Minecraft's ChunkPos: the column of 16x16 blocks holding a position.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public static long asLong(int x, int z) {
        return x & 0xFFFFFFFFL | (z & 0xFFFFFFFFL) << 32;
    }

    public long toLong() {
        return asLong(x, z);
    }

    public int getMinBlockX() {
        return x << 4;
    }

    public int getMinBlockZ() {
        return z << 4;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ChunkPos c && c.x == x && c.z == z;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(toLong());
    }

    @Override
    public String toString() {
        return "[" + x + ", " + z + "]";
    }
}
