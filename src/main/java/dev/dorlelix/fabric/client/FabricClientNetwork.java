package dev.dorlelix.fabric.client;

import dev.dorlelix.network.ConfigPayload;
import dev.dorlelix.network.StatePacket;
import dev.dorlelix.network.StatePayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/** Registers the config receiver and sends state to the server. Mirror to {@link dev.dorlelix.fabric.FabricNetwork}. */
public final class FabricClientNetwork {

    private FabricClientNetwork() {
    }

    public static void registerClientReceivers() {
        // The packet applies itself on the client, so the handler passes no context.
        ClientPlayNetworking.registerGlobalReceiver(ConfigPayload.TYPE,
                (payload, context) -> payload.packet().handle());
    }

    /**
     * Silently drops state on servers without the state channel rather than raising an error.
     */
    public static void sendToServer(StatePacket packet) {
        // Only send state if the server can receive it.
        if (ClientPlayNetworking.canSend(StatePayload.TYPE)) {
            ClientPlayNetworking.send(new StatePayload(packet));
        }
    }
}
