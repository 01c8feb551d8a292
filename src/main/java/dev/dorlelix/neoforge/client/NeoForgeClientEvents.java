/*
 * Routes client-side NeoForge events into the mod's client code. init must run during mod
 * construction: it attaches the nested ModBus class to the mod bus for key registration and
 * attaches this class's static handlers to the game bus. Each game-bus handler forwards to a
 * static client helper: ticking after each client tick, geometry submission, HUD drawing after the
 * GUI, scroll interception and disconnect cleanup. The handlers keep no state of their own.
 */
package dev.dorlelix.neoforge.client;

import dev.dorlelix.DorleLix;
import dev.dorlelix.client.ShapeHud;
import dev.dorlelix.client.ShapeRenderer;
import dev.dorlelix.client.DorleLixClient;
import dev.dorlelix.client.DorleLixKeys;
import dev.dorlelix.client.gui.DorleLixConfigScreen;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-side NeoForge wiring: key registration on the mod bus; ticking,
 * scroll handling, world rendering, and the HUD on the game bus; plus the
 * config-screen factory.
 */
public final class NeoForgeClientEvents {

    private NeoForgeClientEvents() {}

    /** Hook the client-only buses during mod construction. */
    public static void init(IEventBus modBus) {
        // Registering the class object rather than an instance subscribes only its static
        // @SubscribeEvent methods.
        modBus.register(ModBus.class);
        NeoForge.EVENT_BUS.register(NeoForgeClientEvents.class);
        // The factory ignores the mod container argument and passes only the parent screen into
        // the config screen.
        ModLoadingContext.get().registerExtensionPoint(IConfigScreenFactory.class, () -> (container, parent) -> new DorleLixConfigScreen(parent));
    }

    // --- Game-bus client events ----

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        DorleLixClient.tick(Minecraft.getInstance());
    }

    @SubscribeEvent
    public static void onSubmitGeometry(SubmitCustomGeometryEvent event) {
        // Submits the shape preview into the world geometry pass.
        ShapeRenderer.submit(event.getSubmitNodeCollector(), event.getPoseStack());
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        ShapeHud.render(event.getGuiGraphics());
    }

    /** Consumes the scroll when Ultra Vein handles it. */
    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        // Cancelling only when handleScroll returns true leaves every other scroll to the
        // remaining listeners and to vanilla handling.
        if (DorleLixClient.handleScroll(event.getScrollDeltaY())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        DorleLixClient.onDisconnect();
    }

    // --- Mod-bus registrations ----

    public static final class ModBus {
        private ModBus() {}

        @SubscribeEvent
        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            // Registers the category first and then each mapping in ALL, and the logged count is
            // ALL's length.
            event.registerCategory(DorleLixKeys.CATEGORY);
            for (KeyMapping key : DorleLixKeys.ALL) {
                event.register(key);
            }
            DorleLix.LOG.info("Registered {} key mappings", DorleLixKeys.ALL.length);
        }
    }
}
