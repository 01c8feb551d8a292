// Stand-in for Forge's ChannelBuilder: names a network channel and starts its payload protocol. The host's
// connections always admit a peer without the channel, which is what optional() asks for.
package net.minecraftforge.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraftforge.network.payload.PayloadProtocol;

public class ChannelBuilder {
    private ChannelBuilder() {
    }

    /**
     * The name and version are ignored here, while Forge registers and matches channels by them.
     */
    public static ChannelBuilder named(Identifier name) { return new ChannelBuilder(); }

    public ChannelBuilder networkProtocolVersion(int version) { return this; }

    public ChannelBuilder optional() { return this; }

    public PayloadProtocol<RegistryFriendlyByteBuf, CustomPacketPayload> payloadChannel() {
        return new PayloadProtocol<>();
    }
}
