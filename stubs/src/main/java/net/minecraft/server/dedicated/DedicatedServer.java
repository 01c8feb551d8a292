// Stand-in for Minecraft's DedicatedServer (the host's, not the mod's): a server the client joins over the network; players start without operator rights.
package net.minecraft.server.dedicated;

import net.minecraft.server.MinecraftServer;

public class DedicatedServer extends MinecraftServer {
    public DedicatedServer() {
        super(0);
    }
}
