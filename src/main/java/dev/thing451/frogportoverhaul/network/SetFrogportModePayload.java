/*
 * Lets a nearby player choose a frogport's base operation mode. The mode travels as its integer
 * network id. The server rebuilds it with fromNetworkId and rejects modes whose playerSelectable
 * is false. It then applies the same 8-block distance, loaded-chunk and block-entity type checks
 * as the other frogport payloads before calling FrogportRedstoneControl.setBaseMode. Unlike the
 * capacity and redstone payloads, no config switch is consulted here.
 */
package dev.thing451.frogportoverhaul.network;

import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import dev.thing451.frogportoverhaul.FrogportOverhaul;
import dev.thing451.frogportoverhaul.frogport.FrogportOperationMode;
import dev.thing451.frogportoverhaul.frogport.FrogportOverhaulData;
import dev.thing451.frogportoverhaul.redstone.FrogportRedstoneControl;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SetFrogportModePayload(BlockPos frogportPos, int modeId)
    implements CustomPacketPayload {
    /**
     * 8 blocks squared, so 64. A player exactly 8 blocks from the centre passes, since only a
     * greater value is rejected.
     */
    private static final double MAX_PLAYER_DISTANCE_SQUARED = 8.0 * 8.0;
    public static final Type<SetFrogportModePayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath(FrogportOverhaul.MOD_ID, "set_frogport_mode")
    );
    public static final StreamCodec<ByteBuf, SetFrogportModePayload> STREAM_CODEC =
        StreamCodec.composite(
            BlockPos.STREAM_CODEC,
            SetFrogportModePayload::frogportPos,
            ByteBufCodecs.VAR_INT,
            SetFrogportModePayload::modeId,
            SetFrogportModePayload::new
        );

    public static SetFrogportModePayload create(
        BlockPos frogportPos,
        FrogportOperationMode mode
    ) {
        return new SetFrogportModePayload(frogportPos, mode.networkId());
    }

    public static void handle(SetFrogportModePayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }

        FrogportOperationMode mode = FrogportOperationMode.fromNetworkId(payload.modeId());
        // The selectability test runs before any world lookup, so a mode the player may not pick
        // directly is rejected without touching the level.
        if (!mode.playerSelectable()) {
            return;
        }

        ServerLevel level = player.serverLevel();
        BlockPos pos = payload.frogportPos();
        // Distance is checked first and the loaded state second, so a far-away request is dropped
        // before the level is asked about the chunk.
        if (player.distanceToSqr(Vec3.atCenterOf(pos)) > MAX_PLAYER_DISTANCE_SQUARED
            || !level.isLoaded(pos)) {
            return;
        }

        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!(blockEntity instanceof FrogportBlockEntity frogportBlockEntity)
            || !(frogportBlockEntity instanceof FrogportOverhaulData data)) {
            return;
        }

        // Goes through the redstone control rather than writing the mode directly, so the mode is
        // set as a base mode within the redstone logic.
        FrogportRedstoneControl.setBaseMode(level, frogportBlockEntity, data, mode);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
