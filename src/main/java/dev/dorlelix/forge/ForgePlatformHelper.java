/*
 * Implements the platform services on Forge. Mod queries use ModList and the config folder is
 * FMLPaths.CONFIGDIR; state packets to the server go through ForgeClientNetwork, and config
 * packets to a player through ForgeNetwork. The class holds no state.
 */
package dev.dorlelix.forge;

import dev.dorlelix.forge.client.ForgeClientNetwork;
import dev.dorlelix.network.ConfigPacket;
import dev.dorlelix.network.StatePacket;
import dev.dorlelix.platform.IPlatformHelper;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

/** The platform services on Forge; found by {@link dev.dorlelix.platform.Services}. */
public final class ForgePlatformHelper implements IPlatformHelper {

	@Override
	public String getPlatformName() {
		return "Forge";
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
		ForgeClientNetwork.sendToServer(packet);
	}

	@Override
	public void sendConfigToClient(ServerPlayer player, ConfigPacket packet) {
		ForgeNetwork.sendToClient(player, packet);
	}
}
