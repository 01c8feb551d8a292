// Stand-in for Forge's ClientPlayerNetworkEvent: LoggingOut when the client leaves a server.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.bus.EventBus;

public class ClientPlayerNetworkEvent {
    /**
     * Forge's event also carries the player and connection; this one carries nothing.
     */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public static final EventBus<LoggingOut> BUS = new EventBus<>();
    }
}
