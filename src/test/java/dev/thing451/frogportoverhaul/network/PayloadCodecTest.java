/*
 * Checks that each network payload encodes and decodes back to an equal value with no bytes left
 * over. It also checks that each of the three enums maps every constant to a network id and back.
 * The roundTrip helper encodes into a fresh unpooled Netty buffer, decodes from that same buffer,
 * and fails if any readable bytes remain, so a codec that writes a field it never reads is caught.
 * The final asserts fix how unknown ids resolve: null for connection and redstone actions,
 * DISABLED for the operation mode.
 */
package dev.thing451.frogportoverhaul.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.thing451.frogportoverhaul.connection.FrogportConnectionAction;
import dev.thing451.frogportoverhaul.frogport.FrogportOperationMode;
import dev.thing451.frogportoverhaul.frogport.FrogportRedstoneAction;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;

import org.junit.jupiter.api.Test;

class PayloadCodecTest {
    /**
     * Encode advances the buffer's write index and decode its read index, so zero readable bytes
     * afterwards means decode consumed exactly what encode wrote.
     */
    private static <T> T roundTrip(StreamCodec<ByteBuf, T> codec, T payload) {
        ByteBuf buffer = Unpooled.buffer();
        codec.encode(buffer, payload);
        T decoded = codec.decode(buffer);
        assertEquals(0, buffer.readableBytes(), "codec left bytes unread");
        return decoded;
    }

    @Test
    void everyPayloadSurvivesItsCodecAndNetworkIdsResolveBack() {
        // Mixed signs in the coordinates exercise the position encoding beyond small positive
        // values.
        BlockPos pos = new BlockPos(-12, 70, 300);
        BlockPos conveyor = new BlockPos(5, -3, 9);

        FrogportConnectionControlPayload control = new FrogportConnectionControlPayload(pos, 3);
        assertEquals(control, roundTrip(FrogportConnectionControlPayload.STREAM_CODEC, control));

        // Both branches of the optional connection are covered: one payload carries a connection
        // offset, and one created with null must decode back to null through connectionOrNull.
        RetargetFrogportPayload linked = RetargetFrogportPayload.create(pos, conveyor, 12.75F, new BlockPos(0, 1, -4));
        RetargetFrogportPayload decoded = roundTrip(RetargetFrogportPayload.STREAM_CODEC, linked);
        assertEquals(linked, decoded);
        assertEquals(new BlockPos(0, 1, -4), decoded.connectionOrNull());
        RetargetFrogportPayload loop = RetargetFrogportPayload.create(pos, conveyor, 270F, null);
        assertNull(roundTrip(RetargetFrogportPayload.STREAM_CODEC, loop).connectionOrNull());

        // The mode payload carries the enum's network id, so the codec itself only ever sees an
        // int.
        SetFrogportModePayload mode = new SetFrogportModePayload(pos, FrogportOperationMode.RECEIVE_ONLY.networkId());
        assertEquals(mode, roundTrip(SetFrogportModePayload.STREAM_CODEC, mode));
        SetFrogportRedstoneActionPayload redstone = new SetFrogportRedstoneActionPayload(pos, 4);
        assertEquals(redstone, roundTrip(SetFrogportRedstoneActionPayload.STREAM_CODEC, redstone));
        SetFrogportCapacityPayload capacity = new SetFrogportCapacityPayload(pos, 7);
        assertEquals(capacity, roundTrip(SetFrogportCapacityPayload.STREAM_CODEC, capacity));
        SyncFrogportRecolorPayload recolor = new SyncFrogportRecolorPayload(pos, 4242);
        assertEquals(recolor, roundTrip(SyncFrogportRecolorPayload.STREAM_CODEC, recolor));

        // Each loop walks every constant, so a constant without a matching fromNetworkId case
        // fails here.
        for (FrogportConnectionAction action : FrogportConnectionAction.values()) {
            assertEquals(action, FrogportConnectionAction.fromNetworkId(action.networkId()));
        }
        for (FrogportOperationMode value : FrogportOperationMode.values()) {
            assertEquals(value, FrogportOperationMode.fromNetworkId(value.networkId()));
        }
        for (FrogportRedstoneAction action : FrogportRedstoneAction.values()) {
            assertEquals(action, FrogportRedstoneAction.fromNetworkId(action.networkId()));
        }
        assertNull(FrogportConnectionAction.fromNetworkId(-1));
        // an unknown mode id falls back to DISABLED, which no player may select
        assertEquals(FrogportOperationMode.DISABLED, FrogportOperationMode.fromNetworkId(999));
        assertNull(FrogportRedstoneAction.fromNetworkId(999));
    }
}
