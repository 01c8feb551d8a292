// Stand-in for NeoForge's mod loading and event posting (the host's): builds the @Mod class named by
// META-INF/neoforge.mods.toml with its mod bus, posts the set-up events there and the game's events on NeoForge.EVENT_BUS.
package standin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Forwards the host's hooks to NeoForge events. loadMod must run before anything else, since it
 * fills mods and keys; packSources, configScreen and keyMappings then read from each mod's own bus
 * or container. The game hooks post straight to the shared game bus and turn a cancelled event
 * into a result: false, or -1 for break speed, or true for scroll.
 */
final class NeoForgeHooks implements LoaderHooks.Hooks {
    static {
        // The real bus logs through log4j-api; without log4j-core the host gives it log4j's own simple logger.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    private static final IEventBus GAME = NeoForge.EVENT_BUS;
    private final List<ModContainer> mods = new ArrayList<>();
    private final List<KeyMapping> keys = new ArrayList<>();

    @Override
    public void loadMod() {
        ModScan.find("META-INF/neoforge.mods.toml", "Lnet/neoforged/fml/common/Mod;").forEach((id, className) -> {
            ModContainer container = new ModContainer(id);
            ModList.get().add(container);
            ModLoadingContext.get().setActiveContainer(container);
            try {
                construct(Class.forName(className, true, NeoForgeHooks.class.getClassLoader()), container);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not construct mod " + id, e);
            } finally {
                ModLoadingContext.get().setActiveContainer(null);
            }
            mods.add(container);
        });
        for (ModContainer mod : mods) {
            mod.getEventBus().post(new RegisterPayloadHandlersEvent());
            keys.addAll(mod.getEventBus().post(new RegisterKeyMappingsEvent()).getKeys());
        }
    }

    /** As NeoForge: the constructor's parameters may be any of the mod bus, the container and the dist. */
    private static void construct(Class<?> modClass, ModContainer container) throws ReflectiveOperationException {
        for (Constructor<?> constructor : modClass.getConstructors()) {
            List<Object> args = new ArrayList<>();
            for (Class<?> type : constructor.getParameterTypes()) {
                if (type == IEventBus.class) args.add(container.getEventBus());
                else if (type == ModContainer.class) args.add(container);
                else if (type == Dist.class) args.add(Dist.CLIENT);
            }
            if (args.size() == constructor.getParameterCount()) {
                constructor.newInstance(args.toArray());
                return;
            }
        }
        throw new NoSuchMethodException(modClass.getName() + " has no constructor NeoForge can call");
    }

    @Override
    public List<RepositorySource> packSources() {
        List<RepositorySource> sources = new ArrayList<>();
        // Only server data packs are asked for, whereas NeoForge also posts this event for client
        // resource packs.
        for (ModContainer mod : mods) sources.addAll(mod.getEventBus().post(new AddPackFindersEvent(PackType.SERVER_DATA)).getSources());
        return sources;
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        GAME.post(new RegisterCommandsEvent(dispatcher));
    }

    @Override
    public boolean beforeBreak(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
        return !GAME.post(new BreakBlockEvent(level, pos, state, player)).isCanceled();
    }

    /** A cancelled BreakSpeed makes the block unbreakable (-1), as in NeoForge. */
    @Override
    public float breakSpeed(ServerPlayer player, BlockState state, BlockPos pos, float speed) {
        PlayerEvent.BreakSpeed event = GAME.post(new PlayerEvent.BreakSpeed(player, state, speed, pos));
        return event.isCanceled() ? -1 : event.getNewSpeed();
    }

    @Override
    public boolean rightClickBlock(ServerPlayer player, BlockPos pos) {
        // Only the main hand is offered here, whereas NeoForge fires this event for whichever hand
        // is used, the off hand included.
        return !GAME.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos)).isCanceled();
    }

    @Override
    public void login(ServerPlayer player) { GAME.post(new PlayerEvent.PlayerLoggedInEvent(player)); }

    @Override
    public void logout(ServerPlayer player) { GAME.post(new PlayerEvent.PlayerLoggedOutEvent(player)); }

    @Override
    public void serverStopped(MinecraftServer server) { GAME.post(new ServerStoppedEvent(server)); }

    @Override
    public void clientTick() { GAME.post(new ClientTickEvent.Post()); }

    @Override
    public boolean scroll(double deltaY) {
        return GAME.post(new InputEvent.MouseScrollingEvent(deltaY)).isCanceled();
    }

    @Override
    public void clientLoggingOut() { GAME.post(new ClientPlayerNetworkEvent.LoggingOut()); }

    @Override
    public void renderHud(GuiGraphicsExtractor graphics) { GAME.post(new RenderGuiEvent.Post(graphics)); }

    @Override
    public void renderLevel(SubmitNodeCollector collector, PoseStack pose) {
        GAME.post(new SubmitCustomGeometryEvent(collector, pose));
    }

    @Override
    public Screen configScreen(Screen parent) {
        for (ModContainer mod : mods) {
            var factory = mod.getCustomExtension(IConfigScreenFactory.class);
            if (factory.isPresent()) return factory.get().createScreen(mod, parent);
        }
        return null;
    }

    @Override
    public List<KeyMapping> keyMappings() { return keys; }
}
