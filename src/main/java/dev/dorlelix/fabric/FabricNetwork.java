package dev.dorlelix.fabric;

import dev.dorlelix.network.ConfigPacket;
import dev.dorlelix.network.ConfigPayload;
import dev.dorlelix.network.StatePayload;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

/** Registers payload types and bridges DorleLix packets to and from custom-payload channels. */
public final class FabricNetwork {

    private FabricNetwork() {
    }

    /** Registers both payload types and the server-side receiver for client state. */
    public static void registerServerReceivers() {
        // Fabric needs a payload type registered before any receiver or send uses it, so both
        // directions are registered before the receiver below.
        PayloadTypeRegistry.serverboundPlay().register(StatePayload.TYPE, StatePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ConfigPayload.TYPE, ConfigPayload.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(StatePayload.TYPE,
                (payload, context) -> payload.packet().handle(context.player())
        );
    }

    /**
     * Sends the config to one player. It does nothing for clients that never announced the config
     * channel.
     */
    public static void sendToClient(ServerPlayer player, ConfigPacket packet) {
        // Only send to clients that can receive the config channel.
        if (ServerPlayNetworking.canSend(player, ConfigPayload.TYPE)) {
            ServerPlayNetworking.send(player, new ConfigPayload(packet));
        }
    }
}
