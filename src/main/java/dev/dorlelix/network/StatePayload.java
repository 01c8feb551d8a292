/*
 * Wraps a StatePacket as a custom payload identified by DorleLix.id("state"). The codec writes
 * only the packet's own encoding and rebuilds it through StatePacket.decode, adding no framing of
 * its own.
 */
package dev.dorlelix.network;

import dev.dorlelix.DorleLix;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record StatePayload(StatePacket packet) implements CustomPacketPayload {

    public static final Type<StatePayload> TYPE =
            new Type<>(DorleLix.id("state"));

    public static final StreamCodec<FriendlyByteBuf, StatePayload> CODEC =
            StreamCodec.of(
                    (buf, payload) -> payload.packet.encode(buf),
                    buf -> new StatePayload(StatePacket.decode(buf)));

    @Override
    public Type<StatePayload> type() {
        return TYPE;
    }
}
