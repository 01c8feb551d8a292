package dev.dorlelix.platform;

import dev.dorlelix.network.ConfigPacket;
import dev.dorlelix.network.StatePacket;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Loader-specific services, implemented once per loader module and discovered
 * through {@link Services}.
 */
public interface IPlatformHelper {

    /** Platform display name. */
    String getPlatformName();

    /**
     * Reports whether the running loader has a mod with this id loaded.
     */
    boolean isModLoaded(String modId);

    /** Configuration directory. */
    Path getConfigDirectory();

    /** Send a {@link StatePacket} from the client to the server. */
    void sendStateToServer(StatePacket packet);

    /** Send a {@link ConfigPacket} from the server to a single client. */
    void sendConfigToClient(ServerPlayer player, ConfigPacket packet);

    /**
     * Whether {@code player} counts as holding the right tool for {@code state}.
     * The default uses the vanilla check; loaders may override it.
     */
    default boolean canHarvest(Player player, BlockState state, Level level, BlockPos pos) {
        // Level and position are unused here; they are passed so a loader override can judge the
        // block where it stands.
        return player.hasCorrectToolForDrops(state);
    }
}
