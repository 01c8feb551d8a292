package dev.dorlelix.neoforge;

import dev.dorlelix.network.ConfigPacket;
import dev.dorlelix.network.ConfigPayload;
import dev.dorlelix.network.StatePayload;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * NeoForge payload network. Registered to the mod event bus. {@code optional()}
 * lets peers connect even when the other side lacks the mod.
 */
public final class NeoForgeNetwork {

    /** Payload protocol version. */
    private static final String PROTOCOL = "1";

    private NeoForgeNetwork() {}

    @SubscribeEvent
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // One registrar with this version covers both payloads, so the state and config channels
        // are negotiated together.
        PayloadRegistrar registrar = event.registrar(PROTOCOL).optional();
        registrar.playToServer(
                StatePayload.TYPE,
                StatePayload.CODEC,
                (payload, context) -> {
                    // Only a ServerPlayer sender is handled; any other context player drops the
                    // packet, so StatePacket.handle always gets a server-side player.
                    if (context.player() instanceof ServerPlayer serverPlayer) {
                        payload.packet().handle(serverPlayer);
                    }
                });
        // The client-bound handler gets no player, so ConfigPacket.handle takes no arguments.
        registrar.playToClient(
                ConfigPayload.TYPE,
                ConfigPayload.CODEC,
                (payload, context) -> payload.packet().handle());
    }

    /** Sends a payload, skipping peers that never negotiated the channel. */
    public static void sendToClient(ServerPlayer player, ConfigPacket packet) {
        // Both checks must pass: a player with no connection, or a client without the mod, is
        // skipped instead of sent to.
        if (player.connection != null && player.connection.hasChannel(ConfigPayload.TYPE)) {
            PacketDistributor.sendToPlayer(player, new ConfigPayload(packet));
        }
    }
}
