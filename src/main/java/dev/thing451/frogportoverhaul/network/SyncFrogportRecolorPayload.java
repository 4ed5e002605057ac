/*
 * Tells clients which block a frogport at a position should take its colour from. The block is
 * sent as its numeric id in the built-in block registry, rather than by name, to keep the packet
 * small. The server builds the payload with create, and the client handler only forwards it to
 * ClientFrogportRecolorSync, which does the actual work.
 */
package dev.thing451.frogportoverhaul.network;

import dev.thing451.frogportoverhaul.FrogportOverhaul;
import dev.thing451.frogportoverhaul.client.ClientFrogportRecolorSync;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncFrogportRecolorPayload(BlockPos frogportPos, int targetBlockId)
    implements CustomPacketPayload {
    public static final Type<SyncFrogportRecolorPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath(FrogportOverhaul.MOD_ID, "sync_frogport_recolor")
    );
    /**
     * The block is written as a variable-length int. The number only means the same block on both
     * sides while client and server share the same block registry numbering.
     */
    public static final StreamCodec<ByteBuf, SyncFrogportRecolorPayload> STREAM_CODEC =
        StreamCodec.composite(
            BlockPos.STREAM_CODEC,
            SyncFrogportRecolorPayload::frogportPos,
            ByteBufCodecs.VAR_INT,
            SyncFrogportRecolorPayload::targetBlockId,
            SyncFrogportRecolorPayload::new
        );

    /**
     * immutable() stores a fixed copy of the position, so later changes to a mutable position
     * passed in do not alter the queued payload.
     */
    public static SyncFrogportRecolorPayload create(BlockPos frogportPos, Block targetBlock) {
        return new SyncFrogportRecolorPayload(
            frogportPos.immutable(),
            BuiltInRegistries.BLOCK.getId(targetBlock)
        );
    }

    public static void handle(SyncFrogportRecolorPayload payload, IPayloadContext context) {
        // Registered for the client direction, so this runs on the receiving client. All of its
        // logic lives in ClientFrogportRecolorSync.
        ClientFrogportRecolorSync.handle(payload, context);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
