// Stand-in for NeoForge's PayloadRegistrar: registers the play payloads of a mod, with codecs and handlers.
package net.neoforged.neoforge.network.registration;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import standin.Loopback;

public class PayloadRegistrar {
    /** The host's connections always admit a peer without these payloads, as optional() asks. */
    public PayloadRegistrar optional() { return this; }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Loopback.SERVERBOUND.codec(type, codec);
        Loopback.SERVERBOUND.receiver(type, (payload, sender) -> handler.handle(payload, () -> sender));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Loopback.CLIENTBOUND.codec(type, codec);
        Loopback.CLIENTBOUND.receiver(type, (payload, sender) -> handler.handle(payload, () -> Minecraft.getInstance().player));
        return this;
    }
}
