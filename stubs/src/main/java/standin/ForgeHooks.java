// Stand-in for Forge's mod loading and event posting (the host's): builds the @Mod class named by META-INF/mods.toml
// with an FMLJavaModLoadingContext and posts Forge's events on their BUS fields where the game fires them.
package standin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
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
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderHighlightEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

final class ForgeHooks implements LoaderHooks.Hooks {
    private final List<FMLJavaModLoadingContext> mods = new ArrayList<>();
    private final List<KeyMapping> keys = new ArrayList<>();
    private final ForgeLayeredDraw hud = new ForgeLayeredDraw();

    @Override
    public void loadMod() {
        ModScan.find("META-INF/mods.toml", "Lnet/minecraftforge/fml/common/Mod;").forEach((id, className) -> {
            FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(id);
            ModList.get().add(id);
            FMLJavaModLoadingContext.setCurrent(context);
            try {
                Class<?> modClass = Class.forName(className, true, ForgeHooks.class.getClassLoader());
                try {
                    modClass.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
                } catch (NoSuchMethodException e) {
                    modClass.getConstructor().newInstance();
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not construct mod " + id, e);
            } finally {
                FMLJavaModLoadingContext.setCurrent(null);
            }
            mods.add(context);
        });
        RegisterKeyMappingsEvent keyEvent = new RegisterKeyMappingsEvent();
        RegisterKeyMappingsEvent.BUS.post(keyEvent);
        keys.addAll(keyEvent.getKeys());
        AddGuiOverlayLayersEvent.BUS.post(new AddGuiOverlayLayersEvent(hud));
    }

    @Override
    public List<RepositorySource> packSources() {
        // Posts only for SERVER_DATA; Forge also posts AddPackFindersEvent for CLIENT_RESOURCES.
        AddPackFindersEvent event = new AddPackFindersEvent(PackType.SERVER_DATA);
        AddPackFindersEvent.BUS.post(event);
        return event.getSources();
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        RegisterCommandsEvent.BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    @Override
    public boolean beforeBreak(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, player);
        return !BlockEvent.BreakEvent.BUS.post(event) && !event.getResult().isDenied();
    }

    /** A cancelled BreakSpeed makes the block unbreakable (-1), as in Forge. */
    @Override
    public float breakSpeed(ServerPlayer player, BlockState state, BlockPos pos, float speed) {
        PlayerEvent.BreakSpeed event = new PlayerEvent.BreakSpeed(player, state, speed, pos);
        return PlayerEvent.BreakSpeed.BUS.post(event) ? -1 : event.getNewSpeed();
    }

    @Override
    public boolean rightClickBlock(ServerPlayer player, BlockPos pos) {
        // Always posts MAIN_HAND, where Forge posts the hand the player actually used.
        return !PlayerInteractEvent.RightClickBlock.BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos));
    }

    @Override
    public void login(ServerPlayer player) {
        PlayerEvent.PlayerLoggedInEvent.BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    @Override
    public void logout(ServerPlayer player) {
        PlayerEvent.PlayerLoggedOutEvent.BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    @Override
    public void serverStopped(MinecraftServer server) {
        ServerStoppedEvent.BUS.post(new ServerStoppedEvent(server));
    }

    @Override
    public void clientTick() {
        // Only the Post phase is posted; Forge also posts ClientTickEvent.Pre before the tick.
        TickEvent.ClientTickEvent.Post.BUS.post(new TickEvent.ClientTickEvent.Post());
    }

    @Override
    public boolean scroll(double deltaY) {
        return InputEvent.MouseScrollingEvent.BUS.post(new InputEvent.MouseScrollingEvent(deltaY));
    }

    @Override
    public void clientLoggingOut() {
        ClientPlayerNetworkEvent.LoggingOut.BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
    }

    @Override
    public void renderHud(GuiGraphicsExtractor graphics) {
        hud.render(graphics, DeltaTracker.ONE);
    }

    @Override
    public void renderLevel(SubmitNodeCollector collector, PoseStack pose) {
        RenderHighlightEvent.Block event = new RenderHighlightEvent.Block();
        RenderHighlightEvent.Block.BUS.post(event);
        if (event.getCustomRenderer() != null) {
            event.getCustomRenderer().render(collector, pose, Minecraft.getInstance().gameRenderer.mainCamera());
        }
    }

    @Override
    public Screen configScreen(Screen parent) {
        // Takes the first mod with a factory, where Forge's mod list asks the mod the player
        // selected.
        for (FMLJavaModLoadingContext mod : mods) {
            var factory = mod.getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class);
            if (factory.isPresent()) return factory.get().screenFunction().apply(Minecraft.getInstance(), parent);
        }
        return null;
    }

    @Override
    public List<KeyMapping> keyMappings() { return keys; }
}
