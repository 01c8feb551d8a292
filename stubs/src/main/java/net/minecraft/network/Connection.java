// Stand-in for Minecraft's Connection (the host's, not the mod's): the link between the client and the server in this process.
package net.minecraft.network;

public class Connection {
    private boolean open = true;

    public boolean isConnected() {
        // Reads an open flag and standin.Game.connected, while Minecraft's checks its network
        // channel.
        return open && standin.Game.connected;
    }

    public void disconnect() {
        open = false;
    }
}
