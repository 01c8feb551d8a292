// Stand-in for Fabric API's ServerPlayNetworking: server-side payload receivers and sending to a player.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import standin.Loopback;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                 PlayPayloadHandler<T> handler) {
        return Loopback.SERVERBOUND.receiver(type, (payload, sender) -> handler.receive(payload, () -> sender));
    }

    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return Loopback.CLIENTBOUND.canSend(type, player);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        Loopback.CLIENTBOUND.send(payload, player);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        /**
         * Only player() is offered; Fabric's Context also gives server() and responseSender().
         */
        ServerPlayer player();
    }
}
