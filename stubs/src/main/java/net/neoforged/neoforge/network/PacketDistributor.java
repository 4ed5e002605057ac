// Stand-in for NeoForge's PacketDistributor: carries payloads through their codecs between the paired client and server players.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private static ServerPlayer serverPlayer;
    private static Player clientPlayer;

    private PacketDistributor() {
    }

    /** Pairs the integrated game's client player with its ServerPlayer; null, null disconnects. */
    public static void connect(ServerPlayer server, Player client) {
        serverPlayer = server;
        clientPlayer = client;
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (serverPlayer == null) {
            throw new IllegalStateException("No connection to a server: cannot send " + payload.type().id());
        }
        ServerPlayer receiver = serverPlayer;
        deliver(payload, true, receiver);
        for (CustomPacketPayload other : payloads) {
            deliver(other, true, receiver);
        }
    }

    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunkPos, CustomPacketPayload payload,
            CustomPacketPayload... payloads) {
        Player receiver = clientPlayer;
        // The chunk position is ignored: the one paired client player gets the payload whenever
        // the paired ServerPlayer is in that level, unlike NeoForge, which sends to every player
        // tracking the chunk.
        if (receiver == null || serverPlayer.serverLevel() != level) {
            return;
        }
        deliver(payload, false, receiver);
        for (CustomPacketPayload other : payloads) {
            deliver(other, false, receiver);
        }
    }

    private static void deliver(CustomPacketPayload payload, boolean toServer, Player receiver) {
        PayloadRegistrar.Registration<?> registration = PayloadRegistrar.find(payload.type(), toServer);
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go to the "
                    + (toServer ? "server" : "client"));
        }
        send(registration, payload, receiver);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void send(PayloadRegistrar.Registration<T> registration,
            CustomPacketPayload payload, Player receiver) {
        // The payload is encoded and decoded in this thread, and its handler runs before the send
        // call returns, rather than when a packet arrives over the network as in NeoForge.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buffer, (T) payload);
        T decoded = registration.codec().decode(buffer);
        if (buffer.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes()
                    + " bytes unread after decoding");
        }
        registration.handler().handle(decoded, () -> receiver);
    }
}
