// Stand-in for Forge's Channel: sends a channel's payloads and tells whether the other side has the channel.
package net.minecraftforge.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import standin.Game;
import standin.Loopback;

public class Channel<MSG extends CustomPacketPayload> {
    /** The client always has the mod here, so the channel is present across the connection when the server has it too. */
    public boolean isRemotePresent(Connection connection) {
        return connection != null && Game.connected && Game.serverHasMod();
    }

    public void send(MSG message, PacketDistributor.PacketTarget target) {
        (target.toServer() ? Loopback.SERVERBOUND : Loopback.CLIENTBOUND).send(message, target.player());
    }
}
