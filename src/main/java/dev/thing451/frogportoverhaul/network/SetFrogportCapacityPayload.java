/*
 * Lets a nearby player set how many slots of a frogport can be used. The client clamps the count
 * in create and sends it with the position. On the server, handle passes the request on only if
 * capacity configuration is enabled, the player is within 8 blocks of the block's centre, the
 * chunk is loaded, and the block entity is a FrogportBlockEntity that also implements
 * FrogportOverhaulData. FrogportCapacityController.setUsableSlots then applies the change.
 */
package dev.thing451.frogportoverhaul.network;

import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import dev.thing451.frogportoverhaul.FrogportOverhaul;
import dev.thing451.frogportoverhaul.capacity.FrogportCapacityController;
import dev.thing451.frogportoverhaul.config.FrogportOverhaulConfig;
import dev.thing451.frogportoverhaul.frogport.FrogportOverhaulData;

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

public record SetFrogportCapacityPayload(BlockPos frogportPos, int usableSlots)
    implements CustomPacketPayload {
    /**
     * Squared limit of 64, compared with distanceToSqr to avoid a square root. A player 9 blocks
     * from the centre gives 81, which is over 64 and so rejected.
     */
    private static final double MAX_PLAYER_DISTANCE_SQUARED = 8.0 * 8.0;
    public static final Type<SetFrogportCapacityPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath(FrogportOverhaul.MOD_ID, "set_frogport_capacity")
    );
    public static final StreamCodec<ByteBuf, SetFrogportCapacityPayload> STREAM_CODEC =
        StreamCodec.composite(
            BlockPos.STREAM_CODEC,
            SetFrogportCapacityPayload::frogportPos,
            ByteBufCodecs.VAR_INT,
            SetFrogportCapacityPayload::usableSlots,
            SetFrogportCapacityPayload::new
        );

    /**
     * Runs the count through FrogportCapacityController.clamp before encoding. handle passes the
     * received number on unchanged to setUsableSlots.
     */
    public static SetFrogportCapacityPayload create(BlockPos frogportPos, int usableSlots) {
        return new SetFrogportCapacityPayload(
            frogportPos,
            FrogportCapacityController.clamp(usableSlots)
        );
    }

    public static void handle(SetFrogportCapacityPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)
            || !FrogportOverhaulConfig.capacityConfigurationEnabled()) {
            return;
        }

        ServerLevel level = player.serverLevel();
        BlockPos pos = payload.frogportPos();
        // Vec3.atCenterOf adds 0.5 on each axis, so the distance is measured to the block's
        // middle. The loaded check comes before getBlockEntity, so a client-chosen position never
        // makes the handler read an unloaded chunk.
        if (player.distanceToSqr(Vec3.atCenterOf(pos)) > MAX_PLAYER_DISTANCE_SQUARED
            || !level.isLoaded(pos)) {
            return;
        }

        BlockEntity blockEntity = level.getBlockEntity(pos);
        // Both tests must pass. The second only succeeds where the frogport block entity also
        // implements FrogportOverhaulData, which is the object that holds the extra state the
        // controller needs.
        if (!(blockEntity instanceof FrogportBlockEntity frogportBlockEntity)
            || !(frogportBlockEntity instanceof FrogportOverhaulData data)) {
            return;
        }

        FrogportCapacityController.setUsableSlots(
            level,
            frogportBlockEntity,
            data,
            payload.usableSlots()
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
