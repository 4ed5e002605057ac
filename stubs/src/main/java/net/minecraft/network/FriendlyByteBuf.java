// Stand-in for Minecraft's FriendlyByteBuf: a heap byte buffer (starting with a copy of the given bytes) with var-int and string helpers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;
import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf extends UnpooledHeapByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(ByteBufAllocator.DEFAULT, Math.max(64, source.readableBytes()), Integer.MAX_VALUE);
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

    public static String readUtf(ByteBuf buf) {
        int length = readVarInt(buf);
        String text = buf.toString(buf.readerIndex(), length, StandardCharsets.UTF_8);
        buf.skipBytes(length);
        return text;
    }

    public static void writeUtf(ByteBuf buf, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public int readVarInt() {
        return readVarInt(this);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        writeVarInt(this, value);
        return this;
    }

    public String readUtf() {
        return readUtf(this);
    }

    public FriendlyByteBuf writeUtf(String text) {
        writeUtf(this, text);
        return this;
    }
}
