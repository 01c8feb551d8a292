package dev.dorlelix.forge;

import dev.dorlelix.DorleLix;
import dev.dorlelix.network.ConfigPacket;
import dev.dorlelix.network.ConfigPayload;
import dev.dorlelix.network.StatePayload;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.Channel;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.PacketDistributor;

/**
 * Forge networking: one optional channel carrying {@link StatePayload} to the
 * server and {@link ConfigPayload} to the client.
 */
public final class ForgeNetwork {

    /** Network protocol version. */
    private static final int PROTOCOL = 1;

    /**
     * optional() lets players and servers without this channel still connect, which is why
     * sendToClient checks isRemotePresent.
     */
    public static final Channel<CustomPacketPayload> CHANNEL = ChannelBuilder
        .named(DorleLix.id("net"))
        .networkProtocolVersion(PROTOCOL)
        .optional()
        .payloadChannel()
        .play()
            .serverbound()
            .addMain(StatePayload.TYPE, StatePayload.CODEC.cast(), (payload, ctx) -> {
                // Without a sending player there is nobody to apply the state to, so the payload
                // is dropped.
                ServerPlayer sender = ctx.getSender();
                if (sender != null) {
                    payload.packet().handle(sender);
                }
                // Marked handled in every case, including a dropped payload.
                ctx.setPacketHandled(true);
            })
            .clientbound()
            .addMain(ConfigPayload.TYPE, ConfigPayload.CODEC.cast(), (payload, ctx) -> {
                payload.packet().handle();
                ctx.setPacketHandled(true);
            })
        .build();

    private ForgeNetwork() {}

    /** Called from {@link DorleLixForge} to ensure the channel is registered. */
    public static void init() {
    }

    /** Send a config packet to a player whose client has the channel. */
    public static void sendToClient(ServerPlayer player, ConfigPacket packet) {
        // Only clients that registered the channel can receive it; others are skipped silently.
        if (player.connection != null && CHANNEL.isRemotePresent(player.connection.getConnection())) {
            CHANNEL.send(new ConfigPayload(packet), PacketDistributor.PLAYER.with(player));
        }
    }
}
