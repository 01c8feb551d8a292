// Stand-in for Minecraft's ClientLevel (the host's, not the mod's): the client's world. Here a client-side view
// of the server's level: the same blocks, bounds, loaded chunks and entities.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(Level serverLevel) {
        super(serverLevel, true);
    }
}
