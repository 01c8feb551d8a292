package dev.dorlelix.forge.client;

import dev.dorlelix.forge.ForgeNetwork;
import dev.dorlelix.network.StatePacket;
import dev.dorlelix.network.StatePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraftforge.network.PacketDistributor;

/** Forge client sender for the state packet. */
public final class ForgeClientNetwork {
    private ForgeClientNetwork() {}

    /**
     * The packet is dropped without error when there is no connection or the server lacks the
     * channel. A server without the mod therefore never receives an unknown payload.
     */
    public static void sendToServer(StatePacket packet) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) {
            return; // not connected to a world
        }
        if (!ForgeNetwork.CHANNEL.isRemotePresent(connection.getConnection())) {
            return; // server has no Ultra Vein channel
        }
        ForgeNetwork.CHANNEL.send(new StatePayload(packet), PacketDistributor.SERVER.noArg());
    }
}
