// Stand-in for Forge's PayloadProtocol: the payloads of a channel, per phase and direction.
package net.minecraftforge.network.payload;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class PayloadProtocol<B extends FriendlyByteBuf, P extends CustomPacketPayload> {
    final List<Runnable> registrations = new ArrayList<>();

    /**
     * play() returns this, so phases are not told apart, unlike Forge.
     */
    public PayloadProtocol<B, P> play() { return this; }

    public PayloadFlow<B, P> serverbound() { return new PayloadFlow<>(this, true); }

    public PayloadFlow<B, P> clientbound() { return new PayloadFlow<>(this, false); }
}
