package dev.dorlelix.fabric;

import dev.dorlelix.DorleLix;
import dev.dorlelix.DorleLixCommand;
import dev.dorlelix.mining.PlayerStates;
import dev.dorlelix.mining.DorleLixMiner;
import dev.dorlelix.network.ConfigPacket;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side entrypoint for Fabric. Wires mining into block breaking and hooks the server lifecycle
 * (sending the config on join, player disconnect cleanup and command registration).
 */
public final class DorleLixFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        // Shared setup runs first so it is in place before any callback registered below can fire.
        DorleLix.init();
        FabricNetwork.registerServerReceivers();

        // Runs before each player block break on the server; the break itself is never cancelled.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) -> {
            // Only server players on a server level start vein mining. Other players and client
            // levels pass through untouched.
            if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
                DorleLixMiner.onBlockBreak(serverPlayer, level, pos, state);
            }
            // Returning false would cancel the original break, so this always returns true.
            return true;
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Each joining player receives the server's current rules.
            FabricNetwork.sendToClient(handler.player, ConfigPacket.ofLocalRules(handler.player));
        });
        // Per-player state is dropped on disconnect and wholly cleared on stop, so nothing carries
        // over into the next server session.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> PlayerStates.forget(handler.player));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> PlayerStates.clear());

        // Registered for every command environment, dedicated and integrated alike.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(DorleLixCommand.build()));
    }
}
