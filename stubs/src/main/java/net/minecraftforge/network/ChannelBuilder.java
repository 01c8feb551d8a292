// Stand-in for Forge's ChannelBuilder: names a network channel and starts its payload protocol.
package net.minecraftforge.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraftforge.network.payload.PayloadProtocol;

public class ChannelBuilder {
    private final Identifier name;
    private int version;
    private boolean optional;

    private ChannelBuilder(Identifier name) {
        this.name = name;
    }

    public static ChannelBuilder named(Identifier name) { return new ChannelBuilder(name); }

    public ChannelBuilder networkProtocolVersion(int version) {
        this.version = version;
        return this;
    }

    public ChannelBuilder optional() {
        this.optional = true;
        return this;
    }

    public PayloadProtocol<RegistryFriendlyByteBuf, CustomPacketPayload> payloadChannel() {
        return new PayloadProtocol<>(name, version, optional);
    }
}
