/*
 * Sets up the client side in Fabric. It registers every key mapping and the config receiver, then
 * hooks per-tick input, level shape rendering, a HUD layer and disconnect handling to the shared
 * client code.
 */
package dev.dorlelix.fabric.client;

import dev.dorlelix.DorleLix;
import dev.dorlelix.client.ShapeHud;
import dev.dorlelix.client.ShapeRenderer;
import dev.dorlelix.client.DorleLixClient;
import dev.dorlelix.client.DorleLixKeys;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.KeyMapping;

/** Client entrypoint for Fabric. */
public final class DorleLixFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Every key in DorleLixKeys.ALL is registered here during client init so it shows up in
        // the controls screen.
        for (KeyMapping key : DorleLixKeys.ALL) {
            KeyMappingHelper.registerKeyMapping(key);
        }
        // The logged count is the array length, so it matches the number of registrations the loop
        // just made.
        DorleLix.LOG.info("Registered {} key mappings", DorleLixKeys.ALL.length);

        // Installs the receiver that passes each incoming config payload to its packet's handle
        // method.
        FabricClientNetwork.registerClientReceivers();

        ClientTickEvents.END_CLIENT_TICK.register(DorleLixClient::tick);
        // Runs for each level render, handing that render's node collector and pose stack to
        // ShapeRenderer.
        LevelRenderEvents.COLLECT_SUBMITS.register(context ->
                ShapeRenderer.submit(context.submitNodeCollector(), context.poseStack()));
        HudElementRegistry.addLast(DorleLix.id("hud"),
                (graphics, tickCounter) -> ShapeHud.render(graphics));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> DorleLixClient.onDisconnect());
    }
}
