// Stand-in for Minecraft's ClientPacketListener (the host's, not the mod's): the client's end of its connection
// to the server; commands typed by the player go through it.
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import standin.Game;
import standin.Loopback;

public class ClientPacketListener {
    private final Connection connection = new Connection();

    public Connection getConnection() {
        return connection;
    }

    /** Whether the server has a receiver for this payload type. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return Loopback.SERVERBOUND.canSend(type, null);
    }

    /** Sends a chat command (no leading slash); the server runs it as this player. */
    public void sendCommand(String command) {
        if (!connection.isConnected() || Game.server == null) {
            throw new IllegalStateException("not connected");
        }
        Game.out.println("> /" + command);
        // Runs the command at once, unlike Minecraft, which sends it to the server in a packet.
        Game.server.getCommands().performPrefixedCommand(Game.player.createCommandSourceStack(), command);
    }
}
