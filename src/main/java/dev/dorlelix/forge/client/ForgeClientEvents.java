/*
 * Connects the mod's client logic to Forge. Each listener here only forwards to DorleLixClient,
 * ShapeRenderer, ShapeHud or DorleLixKeys, and this class keeps no state of its own. init must run
 * with the mod's loading context before the events it listens for are posted, or those events
 * never reach these handlers.
 */
package dev.dorlelix.forge.client;

import dev.dorlelix.DorleLix;
import dev.dorlelix.client.ShapeHud;
import dev.dorlelix.client.ShapeRenderer;
import dev.dorlelix.client.DorleLixClient;
import dev.dorlelix.client.DorleLixKeys;
import dev.dorlelix.client.gui.DorleLixConfigScreen;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderHighlightEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Forge client bus: key mappings, the HUD layer, the client tick, scroll
 * handling, the block-highlight override, disconnect cleanup and the config
 * screen as a mod-container extension point.
 */
public final class ForgeClientEvents {
    private ForgeClientEvents() {}

    public static void init(FMLJavaModLoadingContext context) {
        RegisterKeyMappingsEvent.BUS.addListener(ForgeClientEvents::onRegisterKeyMappings);
        AddGuiOverlayLayersEvent.BUS.addListener(ForgeClientEvents::onAddGuiOverlayLayers);
        TickEvent.ClientTickEvent.Post.BUS.addListener(ForgeClientEvents::onClientTick);
        RenderHighlightEvent.Block.BUS.addListener(ForgeClientEvents::onRenderBlockHighlight);
        // Predicate listener: returning true cancels the scroll.
        InputEvent.MouseScrollingEvent.BUS.addListener(ForgeClientEvents::onMouseScrollPredicate);
        ClientPlayerNetworkEvent.LoggingOut.BUS.addListener(ForgeClientEvents::onLoggingOut);

        // The factory is called each time the config button is pressed, so every open gets a new
        // screen whose back target is the parent screen.
        context.registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> new DorleLixConfigScreen(parent)));
    }

    public static void onClientTick(TickEvent.ClientTickEvent.Post event) {
        // Runs only on the Post phase, after the game's own tick work for that frame.
        DorleLixClient.tick(Minecraft.getInstance());
    }

    public static void onRenderBlockHighlight(RenderHighlightEvent.Block event) {
        // While nothing is selected, the event is left alone and the default outline is drawn.
        if (ShapeRenderer.hasSelection()) {
            event.setCustomRenderer((collector, stack, state) -> ShapeRenderer.submit(collector, stack));
        }
    }

    public static boolean onMouseScrollPredicate(InputEvent.MouseScrollingEvent event) {
        // Only the vertical delta is passed on, so horizontal scrolling never reaches
        // handleScroll.
        return DorleLixClient.handleScroll(event.getDeltaY());
    }

    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        DorleLixClient.onDisconnect();
    }

    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        for (KeyMapping mapping : DorleLixKeys.ALL) {
            // Registration must happen inside this event; mappings not registered here do not
            // appear in the controls screen.
            event.register(mapping);
        }
        DorleLix.LOG.info("Registered {} key mappings (Forge)", DorleLixKeys.ALL.length);
    }

    public static void onAddGuiOverlayLayers(AddGuiOverlayLayersEvent event) {
        // The id is namespaced through DorleLix.id, and the frame delta is ignored by the layer.
        event.getLayeredDraw().add(DorleLix.id("hud"),
                (graphics, delta) -> ShapeHud.render(graphics));
    }
}
