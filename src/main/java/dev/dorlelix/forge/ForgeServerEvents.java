/*
 * Connects Forge server events to the shared mining, command, network and player state code,
 * filtering each event down to server players and server levels before passing it on.
 */
package dev.dorlelix.forge;

import dev.dorlelix.DorleLix;
import dev.dorlelix.DorleLixCommand;
import dev.dorlelix.mining.BreakTime;
import dev.dorlelix.mining.PlayerStates;
import dev.dorlelix.mining.DorleLixMiner;
import dev.dorlelix.network.ConfigPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.listener.Priority;

/**
 * Registers all Forge server-side callbacks. Kept as static handlers so the
 * mod entry point only has to call {@link #init()} once.
 */
public final class ForgeServerEvents {

	private ForgeServerEvents() {
	}

	public static void init() {
		// the break, right click and break speed handlers run at the lowest priority, after other listeners
		BlockEvent.BreakEvent.BUS.addListener(Priority.LOWEST, ForgeServerEvents::onBlockBreak);
		// the right click event may be missing on some Forge versions; log stripping is then off
		try {
			PlayerInteractEvent.RightClickBlock.BUS.addListener(Priority.LOWEST, ForgeServerEvents::onRightClickBlock);
		} catch (LinkageError e) {
			DorleLix.LOG.warn("DorleLix: no right click event on this Forge, log stripping is off", e);
		}
		PlayerEvent.BreakSpeed.BUS.addListener(Priority.LOWEST, ForgeServerEvents::onBreakSpeed);
		RegisterCommandsEvent.BUS.addListener(ForgeServerEvents::onRegisterCommands);
		PlayerEvent.PlayerLoggedInEvent.BUS.addListener(ForgeServerEvents::onPlayerJoin);
		PlayerEvent.PlayerLoggedOutEvent.BUS.addListener(ForgeServerEvents::onPlayerLeave);
		ServerStoppedEvent.BUS.addListener(ForgeServerEvents::onServerStopped);
	}

	public static void onBlockBreak(BlockEvent.BreakEvent event) {
		// A break that an earlier listener already denied is not passed to the miner, so no shape
		// runs from it.
		if (event.getResult().isDenied()) return;
		// Only server-side players go on; any other player entity makes the handler return.
		if (!(event.getPlayer() instanceof ServerPlayer serverPlayer)) return;
		// The event's level may be a level accessor that is not a full Level; that case becomes
		// null and is dropped on the next line.
		Level level = event.getLevel() instanceof Level l ? l : null;
		if (level == null || level.isClientSide()) return;
		DorleLixMiner.onBlockBreak(serverPlayer, level, event.getPos(), event.getState());
	}

	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		DorleLixMiner.onUseBlock(player, event.getHand(), event.getPos());
	}

	public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
		// Starts from the speed left by earlier listeners, and a missing position is passed on as
		// null.
		event.setNewSpeed(BreakTime.scaleSpeed(event.getEntity(), event.getPosition().orElse(null), event.getState(), event.getNewSpeed()));
	}

	public static void onRegisterCommands(RegisterCommandsEvent event) {
		event.getDispatcher().register(DorleLixCommand.build());
	}

	public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			// Each player who logs in is sent the server's current rules.
			ForgeNetwork.sendToClient(player, ConfigPacket.ofLocalRules(player));
		}
	}

	public static void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			// Drops the leaving player's mining state so it does not build up across logins.
			PlayerStates.forget(player);
		}
	}

	public static void onServerStopped(ServerStoppedEvent event) {
		// Clears all player state when the server stops, so none carries over to a server started
		// later in the same process.
		PlayerStates.clear();
	}
}
