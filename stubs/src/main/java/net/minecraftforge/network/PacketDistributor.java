// Stand-in for Forge's PacketDistributor: where a payload goes (one player, or the server).
package net.minecraftforge.network;

import java.util.function.Function;
import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    /**
     * Only PLAYER and SERVER exist here; Forge also has other targets, such as ALL.
     */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(player -> new PacketTarget(false, player));
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(none -> new PacketTarget(true, null));

    private final Function<T, PacketTarget> targets;

    private PacketDistributor(Function<T, PacketTarget> targets) {
        this.targets = targets;
    }

    public PacketTarget with(T argument) { return targets.apply(argument); }

    public PacketTarget noArg() { return targets.apply(null); }

    public record PacketTarget(boolean toServer, ServerPlayer player) {
    }
}
