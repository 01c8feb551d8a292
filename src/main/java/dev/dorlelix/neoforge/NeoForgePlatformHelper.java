/*
 * Implements the platform services on NeoForge. Mod queries use ModList and the config folder is
 * FMLPaths.CONFIGDIR from the neoforged packages; state packets go to the server through
 * NeoForgeClientNetwork, and config packets to a player through NeoForgeNetwork. No state is kept.
 */
package dev.dorlelix.neoforge;

import dev.dorlelix.neoforge.client.NeoForgeClientNetwork;
import dev.dorlelix.network.ConfigPacket;
import dev.dorlelix.network.StatePacket;
import dev.dorlelix.platform.IPlatformHelper;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;

/** The platform services on NeoForge; found by {@link dev.dorlelix.platform.Services}. */
public final class NeoForgePlatformHelper implements IPlatformHelper {

    @Override
    public String getPlatformName() {
        return "NeoForge";
    }

    @Override
    public boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    @Override
    public Path getConfigDirectory() {
        return FMLPaths.CONFIGDIR.get();
    }

    @Override
    public void sendStateToServer(StatePacket packet) {
        NeoForgeClientNetwork.sendToServer(packet);
    }

    @Override
    public void sendConfigToClient(ServerPlayer player, ConfigPacket packet) {
        NeoForgeNetwork.sendToClient(player, packet);
    }
}
