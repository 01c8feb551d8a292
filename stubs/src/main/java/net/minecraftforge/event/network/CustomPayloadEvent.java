// Stand-in for Forge's CustomPayloadEvent: the context a received payload is handled in.
package net.minecraftforge.event.network;

import net.minecraft.server.level.ServerPlayer;

public class CustomPayloadEvent {
    public static class Context {
        private final ServerPlayer sender;
        private boolean handled;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /** The player who sent it; null when the client receives. */
        public ServerPlayer getSender() { return sender; }
        /**
         * The flag is only stored; Forge's Context also has enqueueWork, which this stub lacks.
         */
        public void setPacketHandled(boolean handled) { this.handled = handled; }
    }
}
