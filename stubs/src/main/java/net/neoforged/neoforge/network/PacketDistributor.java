// Stand-in for NeoForge's PacketDistributor: sends payloads from the server to players.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import standin.Loopback;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Delivers each payload to Loopback.CLIENTBOUND instead of the player's connection, as
        // NeoForge would.
        Loopback.CLIENTBOUND.send(payload, player);
        for (CustomPacketPayload more : payloads) Loopback.CLIENTBOUND.send(more, player);
    }
}
