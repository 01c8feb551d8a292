/*
 * Bridges NeoForge server events to the shared mining, command and networking code. Block breaks,
 * right-clicks and break-speed queries go to the mining logic. Joins send the client a rules
 * snapshot. Logouts and server stop drop the per-player state held by PlayerStates, so it does not
 * outlive the player or the server.
 */
package dev.dorlelix.neoforge;

import dev.dorlelix.DorleLixCommand;
import dev.dorlelix.mining.BreakTime;
import dev.dorlelix.mining.PlayerStates;
import dev.dorlelix.mining.DorleLixMiner;
import dev.dorlelix.network.ConfigPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/** NeoForge event hookups feeding the loader-neutral mining and command logic. */
public final class NeoForgeServerEvents {

    private NeoForgeServerEvents() {
    }

    // LOWEST so other listeners have had their say; breaks cancelled by then are skipped.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockBreak(BreakBlockEvent event) {
        if (event.isCanceled()) return;
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        // Only a real Level on the server side is passed on; other level accessors and client
        // levels are ignored.
        if (!(event.getLevel() instanceof Level level) || level.isClientSide()) return;
        DorleLixMiner.onBlockBreak(player, level, event.getPos(), event.getState());
    }

    // LOWEST so a right-click cancelled by another listener is skipped.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.isCanceled()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        DorleLixMiner.onUseBlock(player, event.getHand(), event.getPos());
    }

    // LOWEST so other listeners' speed changes have applied before the speed is scaled.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // The position is optional on this event, so null is passed to scaleSpeed when it is
        // absent; getNewSpeed already includes earlier listeners' changes.
        event.setNewSpeed(BreakTime.scaleSpeed(event.getEntity(), event.getPosition().orElse(null),
                event.getState(), event.getNewSpeed()));
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(DorleLixCommand.build());
    }

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The rules JSON is rendered for whether this player may manage them, so each player
            // gets a snapshot fitted to their own permission.
            NeoForgeNetwork.sendToClient(player, ConfigPacket.ofLocalRules(player));
        }
    }

    @SubscribeEvent
    public static void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PlayerStates.forget(player);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Drops all remaining per-player state at once, whichever logouts were seen before the
        // stop.
        PlayerStates.clear();
    }
}
