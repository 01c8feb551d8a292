// Stand-in for Forge's PayloadFlow: adds the payloads of one direction of a channel, with their codecs and handlers.
package net.minecraftforge.network.payload;

import java.util.function.BiConsumer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.network.Channel;
import standin.Loopback;

public class PayloadFlow<B extends FriendlyByteBuf, P extends CustomPacketPayload> {
    private final PayloadProtocol<B, P> protocol;
    private final Loopback direction;

    PayloadFlow(PayloadProtocol<B, P> protocol, boolean toServer) {
        this.protocol = protocol;
        this.direction = toServer ? Loopback.SERVERBOUND : Loopback.CLIENTBOUND;
    }

    @SuppressWarnings("unchecked")
    public <T extends P> PayloadFlow<B, P> addMain(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec,
                                                   BiConsumer<T, CustomPayloadEvent.Context> handler) {
        // The stand-in's buffers are all RegistryFriendlyByteBuf, which every B of a play channel is.
        StreamCodec<? super RegistryFriendlyByteBuf, T> wire = (StreamCodec<? super RegistryFriendlyByteBuf, T>) (StreamCodec<?, T>) codec;
        protocol.registrations.add(() -> {
            direction.codec(type, wire);
            direction.receiver(type, (payload, sender) -> handler.accept(payload, new CustomPayloadEvent.Context(sender)));
        });
        return this;
    }

    public PayloadFlow<B, P> serverbound() { return protocol.serverbound(); }

    public PayloadFlow<B, P> clientbound() { return protocol.clientbound(); }

    /**
     * build() wires every payload of the protocol, from both directions, into Loopback; unlike
     * Forge, the Channel returned keeps no link to them.
     */
    public Channel<P> build() {
        protocol.registrations.forEach(Runnable::run);
        return new Channel<>();
    }
}
