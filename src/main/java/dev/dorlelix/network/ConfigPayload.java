/*
 * Wraps a ConfigPacket as a custom payload identified by DorleLix.id("config"). Its codec hands
 * the whole wire format to ConfigPacket's encode and decode, so changing those changes what this
 * payload reads and writes.
 */
package dev.dorlelix.network;

import dev.dorlelix.DorleLix;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ConfigPayload(ConfigPacket packet) implements CustomPacketPayload {

    public static final Type<ConfigPayload> TYPE =
            new Type<>(DorleLix.id("config"));

    public static final StreamCodec<FriendlyByteBuf, ConfigPayload> CODEC =
            StreamCodec.of(
                    (buf, payload) -> payload.packet.encode(buf),
                    buf -> new ConfigPayload(ConfigPacket.decode(buf)));

    @Override
    public Type<ConfigPayload> type() {
        return TYPE;
    }
}
