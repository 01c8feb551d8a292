// Stand-in for Minecraft's ServerGamePacketListenerImpl (the host's, not the mod's): the server's end of a player's connection.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final Connection connection;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.connection = connection;
        this.player = player;
    }

    public Connection getConnection() {
        return connection;
    }

    /** Whether the client has a receiver for this payload type. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return connection.isConnected() && standin.Loopback.CLIENTBOUND.canSend(type, player);
    }
}
