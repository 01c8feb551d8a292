package dev.dorlelix.neoforge.client;

import dev.dorlelix.network.StatePacket;
import dev.dorlelix.network.StatePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** Client-side sender: pushes StatePacket to the server. */
public final class NeoForgeClientNetwork {

    private NeoForgeClientNetwork() {}

    /** Silently drops the packet when no server connection exists or the server lacks the channel. */
    public static void sendToServer(StatePacket packet) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // There is no connection while no world is joined.
        if (connection == null) return;
        // Servers without the mod never negotiate the channel, so state goes only to servers that
        // can read it.
        if (!connection.hasChannel(StatePayload.TYPE)) return;
        ClientPacketDistributor.sendToServer(new StatePayload(packet));
    }
}
