// Stand-in for Minecraft's IntegratedServer (the host's, not the mod's): the server a single-player client hosts;
// its owner plays with operator rights.
package net.minecraft.client.server;

import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer() {
        super(Commands.LEVEL_OWNERS);
    }
}
