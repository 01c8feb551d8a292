// Stand-in for the game's network connection (the host's): the one client and the server of this process exchange
// payloads one way each, encoded through the registered StreamCodec into a byte buffer and decoded on the other side.
package standin;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class Loopback {
    public static final Loopback SERVERBOUND = new Loopback(true);
    public static final Loopback CLIENTBOUND = new Loopback(false);

    /** Gets a decoded payload; sender is the player who sent it, or null on the client. */
    @FunctionalInterface
    public interface Receiver<T> {
        void receive(T payload, ServerPlayer sender);
    }

    private final boolean toServer;
    private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super RegistryFriendlyByteBuf, ?>> codecs = new HashMap<>();
    private final Map<CustomPacketPayload.Type<?>, Receiver<?>> receivers = new HashMap<>();

    private Loopback(boolean toServer) {
        this.toServer = toServer;
    }

    public <T extends CustomPacketPayload> void codec(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        if (codecs.putIfAbsent(type, codec) != null) throw new IllegalArgumentException("Payload type " + type + " is already registered");
    }

    /** Registers the receiving side's handler; false when one was there already. */
    public <T extends CustomPacketPayload> boolean receiver(CustomPacketPayload.Type<T> type, Receiver<? super T> receiver) {
        if (!codecs.containsKey(type)) throw new IllegalArgumentException("No payload type registered for " + type);
        return receivers.putIfAbsent(type, receiver) == null;
    }

    /** True when the client is connected and the receiving side registered the type (a server only when it has the mod). */
    public boolean canSend(CustomPacketPayload.Type<?> type, ServerPlayer to) {
        if (!Game.connected || !receivers.containsKey(type)) return false;
        // Clientbound sends reach only the one player of this process. A real server sends to
        // whichever connected player's connection it is given.
        return toServer ? Game.serverHasMod() : to == Game.player;
    }

    @SuppressWarnings("unchecked")
    public void send(CustomPacketPayload payload, ServerPlayer to) {
        CustomPacketPayload.Type<?> type = payload.type();
        StreamCodec<? super RegistryFriendlyByteBuf, Object> codec = (StreamCodec<? super RegistryFriendlyByteBuf, Object>) codecs.get(type);
        if (codec == null) throw new IllegalArgumentException("Payload " + type + " is not registered " + (toServer ? "serverbound" : "clientbound"));
        if (!canSend(type, to)) throw new IllegalStateException("The other side has no channel for " + type);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Game.server.registryAccess());
        codec.encode(buf, payload);
        Object decoded = codec.decode(buf);
        if (buf.isReadable()) throw new IllegalStateException("Payload " + type + " was longer than its codec read");
        ((Receiver<Object>) receivers.get(type)).receive(decoded, toServer ? Game.player : null);
    }
}
