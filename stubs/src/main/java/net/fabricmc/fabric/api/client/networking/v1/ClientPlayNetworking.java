// Stand-in for Fabric API's ClientPlayNetworking: client-side payload receivers and sending to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import standin.Loopback;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                 PlayPayloadHandler<T> handler) {
        return Loopback.CLIENTBOUND.receiver(type, (payload, sender) -> handler.receive(payload, Minecraft::getInstance));
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return Loopback.SERVERBOUND.canSend(type, null);
    }

    public static void send(CustomPacketPayload payload) {
        Loopback.SERVERBOUND.send(payload, null);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        /**
         * This Context offers only client(); Fabric's also gives player() and responseSender().
         */
        Minecraft client();
    }
}
