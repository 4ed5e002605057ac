/*
 * Registers the mod's six custom payloads with NeoForge's network registrar, all under one shared
 * version string. Five are client-to-server requests that change a frogport, and one is a
 * server-to-client recolor sync. Each registration ties a payload type to its stream codec and its
 * static handler, so adding a payload means adding one block here.
 */
package dev.thing451.frogportoverhaul.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class FrogportOverhaulPayloads {
    /**
     * Version string given to the registrar, which compares it between client and server for these
     * payloads. It should change whenever any payload's fields or codec order change, so
     * mismatched builds are not paired.
     */
    private static final String NETWORK_VERSION = "9";

    private FrogportOverhaulPayloads() {
    }

    /**
     * Must be subscribed to RegisterPayloadHandlersEvent, because payloads not registered here
     * cannot be sent or received.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(NETWORK_VERSION);
        registrar.playToServer(
            FrogportConnectionControlPayload.TYPE,
            FrogportConnectionControlPayload.STREAM_CODEC,
            FrogportConnectionControlPayload::handle
        );
        registrar.playToServer(
            RetargetFrogportPayload.TYPE,
            RetargetFrogportPayload.STREAM_CODEC,
            RetargetFrogportPayload::handle
        );
        registrar.playToServer(
            SetFrogportModePayload.TYPE,
            SetFrogportModePayload.STREAM_CODEC,
            SetFrogportModePayload::handle
        );
        registrar.playToServer(
            SetFrogportRedstoneActionPayload.TYPE,
            SetFrogportRedstoneActionPayload.STREAM_CODEC,
            SetFrogportRedstoneActionPayload::handle
        );
        registrar.playToServer(
            SetFrogportCapacityPayload.TYPE,
            SetFrogportCapacityPayload.STREAM_CODEC,
            SetFrogportCapacityPayload::handle
        );
        // The only payload registered for the client direction. Its handler therefore runs on the
        // receiving client, not on the server.
        registrar.playToClient(
            SyncFrogportRecolorPayload.TYPE,
            SyncFrogportRecolorPayload.STREAM_CODEC,
            SyncFrogportRecolorPayload::handle
        );
    }
}
