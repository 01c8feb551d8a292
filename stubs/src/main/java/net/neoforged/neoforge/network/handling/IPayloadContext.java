// Stand-in for NeoForge's IPayloadContext: the side a payload arrived on and its player.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/**
 * Unlike NeoForge's context, this one offers no enqueueWork or reply.
 */
@FunctionalInterface
public interface IPayloadContext {
    /** The sender on the server; the client's own player on the client. */
    Player player();
}
