// Stand-in for Forge's PayloadProtocol: the payloads of a channel, per phase and direction.
package net.minecraftforge.network.payload;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public class PayloadProtocol<B extends FriendlyByteBuf, P extends CustomPacketPayload> {
    final Identifier name;
    final int version;
    final boolean optional;
    final List<Runnable> registrations = new ArrayList<>();

    public PayloadProtocol(Identifier name, int version, boolean optional) {
        this.name = name;
        this.version = version;
        this.optional = optional;
    }

    public PayloadProtocol<B, P> play() { return this; }

    public PayloadFlow<B, P> serverbound() { return new PayloadFlow<>(this, true); }

    public PayloadFlow<B, P> clientbound() { return new PayloadFlow<>(this, false); }
}
