// Stand-in for Minecraft's FriendlyByteBuf: a heap byte buffer (starting with a copy of the given bytes) with var-int helpers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

public class FriendlyByteBuf extends UnpooledHeapByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(ByteBufAllocator.DEFAULT, Math.max(64, source.readableBytes()), Integer.MAX_VALUE);
        // Copies the source's readable bytes, leaving its reader index; Minecraft's wraps and
        // shares the source instead.
        writeBytes(source, source.readerIndex(), source.readableBytes());
    }

    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt too big");
            }
            b = buf.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    public static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }
}
