/*
 * Implements the platform services on Fabric. Mod queries and the config folder come from
 * FabricLoader; client-to-server state packets go through FabricClientNetwork, and
 * server-to-player config packets through FabricNetwork. Each call is forwarded as is, and the
 * class holds no state.
 */
package dev.dorlelix.fabric;

import dev.dorlelix.fabric.client.FabricClientNetwork;
import dev.dorlelix.network.ConfigPacket;
import dev.dorlelix.network.StatePacket;
import dev.dorlelix.platform.IPlatformHelper;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerPlayer;

/** The platform services on Fabric; found by {@link dev.dorlelix.platform.Services}. */
public final class FabricPlatformHelper implements IPlatformHelper {

    @Override
    public String getPlatformName() {
        return "Fabric";
    }

    @Override
    public boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    @Override
    public Path getConfigDirectory() {
        return FabricLoader.getInstance().getConfigDir();
    }

    @Override
    public void sendStateToServer(StatePacket packet) {
        // Reached from DorleLixClient.sendState via Services.PLATFORM.
        FabricClientNetwork.sendToServer(packet);
    }

    @Override
    public void sendConfigToClient(ServerPlayer player, ConfigPacket packet) {
        FabricNetwork.sendToClient(player, packet);
    }
}
