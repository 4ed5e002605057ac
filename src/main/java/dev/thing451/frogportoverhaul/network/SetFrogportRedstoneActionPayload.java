/*
 * Lets a nearby player choose what a frogport does on a redstone signal. The action is sent as its
 * network id, and the server resolves it back after the usual checks. Those checks are the
 * redstone-configuration switch, an 8-block squared-distance limit, a loaded chunk, and a
 * FrogportBlockEntity that also implements FrogportOverhaulData. Only when all pass and the id
 * maps to a known FrogportRedstoneAction does FrogportRedstoneControl.setRedstoneAction apply it.
 */
package dev.thing451.frogportoverhaul.network;

import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import dev.thing451.frogportoverhaul.FrogportOverhaul;
import dev.thing451.frogportoverhaul.config.FrogportOverhaulConfig;
import dev.thing451.frogportoverhaul.frogport.FrogportOverhaulData;
import dev.thing451.frogportoverhaul.frogport.FrogportRedstoneAction;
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

public record SetFrogportRedstoneActionPayload(BlockPos frogportPos, int actionId)
    implements CustomPacketPayload {
    /**
     * Squared distance of 64, measured from the player to the block centre. A player standing at
     * offset (6, 0, 6) gives 72 and is refused.
     */
    private static final double MAX_PLAYER_DISTANCE_SQUARED = 8.0 * 8.0;
    public static final Type<SetFrogportRedstoneActionPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath(
            FrogportOverhaul.MOD_ID,
            "set_frogport_redstone_action"
        )
    );
    public static final StreamCodec<ByteBuf, SetFrogportRedstoneActionPayload> STREAM_CODEC =
        StreamCodec.composite(
            BlockPos.STREAM_CODEC,
            SetFrogportRedstoneActionPayload::frogportPos,
            ByteBufCodecs.VAR_INT,
            SetFrogportRedstoneActionPayload::actionId,
            SetFrogportRedstoneActionPayload::new
        );

    public static SetFrogportRedstoneActionPayload create(
        BlockPos frogportPos,
        FrogportRedstoneAction action
    ) {
        return new SetFrogportRedstoneActionPayload(frogportPos, action.networkId());
    }

    public static void handle(SetFrogportRedstoneActionPayload payload, IPayloadContext context) {
        // Both the player type and the config switch are tested in one condition. A disabled
        // feature drops the request without feedback, unlike the retarget payload, which sends a
        // message.
        if (!(context.player() instanceof ServerPlayer player)
            || !FrogportOverhaulConfig.redstoneConfigurationEnabled()) {
            return;
        }

        ServerLevel level = player.serverLevel();
        BlockPos pos = payload.frogportPos();
        // Cheap checks come before the block-entity lookup, and the loaded test keeps the lookup
        // from reaching into chunks that are not loaded.
        if (player.distanceToSqr(Vec3.atCenterOf(pos)) > MAX_PLAYER_DISTANCE_SQUARED
            || !level.isLoaded(pos)) {
            return;
        }

        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!(blockEntity instanceof FrogportBlockEntity frogportBlockEntity)
            || !(frogportBlockEntity instanceof FrogportOverhaulData data)) {
            return;
        }

        FrogportRedstoneAction action = FrogportRedstoneAction.fromNetworkId(payload.actionId());
        // fromNetworkId yields null for an unknown id. The check sits after the world checks, so a
        // bad id is only resolved once the target is known to be a valid frogport.
        if (action == null) {
            return;
        }

        FrogportRedstoneControl.setRedstoneAction(
            level,
            frogportBlockEntity,
            data,
            action
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
