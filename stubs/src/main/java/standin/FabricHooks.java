// Stand-in for Fabric Loader and Fabric API's game hooks (the host's): runs the entrypoints of fabric.mod.json and
// invokes Fabric API's events where the game fires them.
package standin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.terraformersmc.modmenu.api.ModMenuApi;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.world.level.block.state.BlockState;

final class FabricHooks implements LoaderHooks.Hooks {
    private final List<ModMenuApi> modMenu = new ArrayList<>();

    @Override
    public void loadMod() {
        FabricLoader loader = FabricLoader.getInstance();
        for (ModInitializer main : loader.getEntrypoints("main", ModInitializer.class)) main.onInitialize();
        for (ClientModInitializer client : loader.getEntrypoints("client", ClientModInitializer.class)) client.onInitializeClient();
        modMenu.addAll(loader.getEntrypoints("modmenu", ModMenuApi.class));
    }

    /** Fabric has no pack-finder event; the mod's PackRepository mixin adds its pack. */
    @Override
    public List<RepositorySource> packSources() { return List.of(); }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        Commands.CommandSelection selection = "hosted".equals(Game.serverKind)
                ? Commands.CommandSelection.INTEGRATED : Commands.CommandSelection.DEDICATED;
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() { }, selection);
    }

    @Override
    public boolean beforeBreak(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
        return PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, level.getBlockEntity(pos));
    }

    /** Fabric has no break-speed event; the mod's mixin on getDestroyProgress scales it. */
    @Override
    public float breakSpeed(ServerPlayer player, BlockState state, BlockPos pos, float speed) { return speed; }

    @Override
    public boolean rightClickBlock(ServerPlayer player, BlockPos pos) { return true; }

    @Override
    public void login(ServerPlayer player) {
        // Only JOIN is fired; Fabric API's INIT, which comes before it, is never invoked here.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection,
                payload -> Loopback.CLIENTBOUND.send(payload, player), Game.server);
    }

    @Override
    public void logout(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, Game.server);
    }

    @Override
    public void serverStopped(MinecraftServer server) {
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
    }

    @Override
    public void clientTick() {
        // Only END_CLIENT_TICK is invoked; START_CLIENT_TICK, which Fabric API fires at the start
        // of each client tick, never is.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(Minecraft.getInstance());
    }

    /** On Fabric the wheel reaches the mod only through its MouseHandler mixin. */
    @Override
    public boolean scroll(double deltaY) { return false; }

    @Override
    public void clientLoggingOut() {
        Minecraft minecraft = Minecraft.getInstance();
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(minecraft.getConnection(), minecraft);
    }

    @Override
    public void renderHud(GuiGraphicsExtractor graphics) {
        HudElementRegistry.renderAll(graphics, DeltaTracker.ONE);
    }

    @Override
    public void renderLevel(SubmitNodeCollector collector, PoseStack pose) {
        LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(new LevelRenderContext() {
            @Override
            public SubmitNodeCollector submitNodeCollector() { return collector; }

            @Override
            public PoseStack poseStack() { return pose; }
        });
    }

    @Override
    public Screen configScreen(Screen parent) {
        for (ModMenuApi api : modMenu) {
            Screen screen = api.getModConfigScreenFactory().create(parent);
            if (screen != null) return screen;
        }
        return null;
    }

    @Override
    public List<KeyMapping> keyMappings() { return KeyMappingHelper.registered(); }
}
