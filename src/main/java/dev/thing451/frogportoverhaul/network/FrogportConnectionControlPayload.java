/*
 * Carries a player's request to perform a connection action on the frogport at a given position,
 * and runs that action on the server. The client builds it from a FrogportConnectionAction through
 * create, which turns the action into its integer network id. The server turns that id back into
 * an action in handle and passes it to FrogportConnectionControlService.perform. The player then
 * sees the result as a translated message.
 */
package dev.thing451.frogportoverhaul.network;

import dev.thing451.frogportoverhaul.FrogportOverhaul;
import dev.thing451.frogportoverhaul.connection.FrogportConnectionAction;
import dev.thing451.frogportoverhaul.connection.FrogportConnectionControlResult;
import dev.thing451.frogportoverhaul.connection.FrogportConnectionControlService;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record FrogportConnectionControlPayload(BlockPos frogportPos, int actionId) implements CustomPacketPayload {
    public static final Type<FrogportConnectionControlPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath(FrogportOverhaul.MOD_ID, "frogport_connection_control")
    );

    /**
     * Fields are written and read in this order: position first, then the action id as a
     * variable-length int. Small ids take a single byte.
     */
    public static final StreamCodec<ByteBuf, FrogportConnectionControlPayload> STREAM_CODEC = StreamCodec.composite(
        BlockPos.STREAM_CODEC,
        FrogportConnectionControlPayload::frogportPos,
        ByteBufCodecs.VAR_INT,
        FrogportConnectionControlPayload::actionId,
        FrogportConnectionControlPayload::new
    );

    /**
     * Sends the action's networkId rather than the enum itself, so the wire format depends only on
     * the ids that FrogportConnectionAction assigns.
     */
    public static FrogportConnectionControlPayload create(BlockPos frogportPos, FrogportConnectionAction action) {
        return new FrogportConnectionControlPayload(frogportPos, action.networkId());
    }

    public static void handle(FrogportConnectionControlPayload payload, IPayloadContext context) {
        // Anything other than a server player is dropped without reply, so the service only ever
        // receives a ServerPlayer.
        if (context.player() instanceof ServerPlayer player) {
            FrogportConnectionAction action = FrogportConnectionAction.fromNetworkId(payload.actionId());
            // An id that fromNetworkId cannot map gives null and is ignored without feedback, so a
            // client with different action ids cannot trigger a wrong action.
            if (action == null) {
                return;
            }

            FrogportConnectionControlResult result = FrogportConnectionControlService.perform(
                player,
                payload.frogportPos(),
                action
            );
            // The true flag shows the message in the action bar rather than in chat, and the key
            // comes straight from the service's result.
            player.displayClientMessage(Component.translatable(result.translationKey()), true);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
