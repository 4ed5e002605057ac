/*
 * Asks the server to move a frogport's link to a point on a chain conveyor, optionally naming a
 * connection, and reports the outcome to the player. The client builds it through create, which
 * folds a nullable connection into a position plus a presence flag. On the server, handle first
 * checks the move-link config switch, then rebuilds the nullable connection through
 * connectionOrNull and calls FrogportRetargetService.retarget. The result's translation key is
 * shown in the action bar.
 */
package dev.thing451.frogportoverhaul.network;

import dev.thing451.frogportoverhaul.FrogportOverhaul;
import dev.thing451.frogportoverhaul.config.FrogportOverhaulConfig;
import dev.thing451.frogportoverhaul.retarget.FrogportRetargetService;
import dev.thing451.frogportoverhaul.retarget.RetargetResult;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.Nullable;

public record RetargetFrogportPayload(
    BlockPos frogportPos,
    BlockPos conveyorPos,
    float chainPosition,
    BlockPos encodedConnection,
    boolean hasConnection
) implements CustomPacketPayload {
    public static final Type<RetargetFrogportPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath(FrogportOverhaul.MOD_ID, "retarget_frogport")
    );

    /**
     * Five fields in fixed order: frogport, conveyor, chain position as a float, encoded
     * connection, and the presence flag. BlockPos codecs cannot carry null, so absence is sent as
     * the flag.
     */
    public static final StreamCodec<ByteBuf, RetargetFrogportPayload> STREAM_CODEC = StreamCodec.composite(
        BlockPos.STREAM_CODEC,
        RetargetFrogportPayload::frogportPos,
        BlockPos.STREAM_CODEC,
        RetargetFrogportPayload::conveyorPos,
        ByteBufCodecs.FLOAT,
        RetargetFrogportPayload::chainPosition,
        BlockPos.STREAM_CODEC,
        RetargetFrogportPayload::encodedConnection,
        ByteBufCodecs.BOOL,
        RetargetFrogportPayload::hasConnection,
        RetargetFrogportPayload::new
    );

    /**
     * When connection is null, encodedConnection becomes BlockPos.ZERO and hasConnection false.
     * For example, create(f, c, 0.5f, null) sends (0,0,0) with false, and connectionOrNull returns
     * null on arrival.
     */
    public static RetargetFrogportPayload create(
        BlockPos frogportPos,
        BlockPos conveyorPos,
        float chainPosition,
        @Nullable BlockPos connection
    ) {
        return new RetargetFrogportPayload(
            frogportPos,
            conveyorPos,
            chainPosition,
            connection == null ? BlockPos.ZERO : connection,
            connection != null
        );
    }

    @Nullable
    public BlockPos connectionOrNull() {
        // The flag, not the position, decides presence, since (0,0,0) is also a real block
        // position. A genuine connection at the origin arrives with hasConnection true and is
        // returned as is.
        return hasConnection ? encodedConnection : null;
    }

    public static void handle(RetargetFrogportPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            // Checked before any other work, so a disabled server tells the player why and never
            // calls the retarget service.
            if (!FrogportOverhaulConfig.moveLinkEnabled()) {
                player.displayClientMessage(Component.translatable("frogport_overhaul.retarget.disabled"), true);
                return;
            }

            RetargetResult result = FrogportRetargetService.retarget(
                player,
                payload.frogportPos(),
                payload.conveyorPos(),
                payload.chainPosition(),
                payload.connectionOrNull()
            );
            player.displayClientMessage(Component.translatable(result.translationKey()), true);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
