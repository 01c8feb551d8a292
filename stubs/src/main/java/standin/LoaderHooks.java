// Stand-in for the mod loaders' side of the game (the host's): loads the mod as the running loader does and routes
// each game hook through that loader's events. Server hooks do nothing while the server runs without the mod.
package standin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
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
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.world.level.block.state.BlockState;

public final class LoaderHooks {
    /** What each loader does at the game's hook points. */
    interface Hooks {
        void loadMod();
        List<RepositorySource> packSources();
        void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher);
        boolean beforeBreak(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state);
        float breakSpeed(ServerPlayer player, BlockState state, BlockPos pos, float speed);
        boolean rightClickBlock(ServerPlayer player, BlockPos pos);
        void login(ServerPlayer player);
        void logout(ServerPlayer player);
        void serverStopped(MinecraftServer server);
        void clientTick();
        boolean scroll(double deltaY);
        void clientLoggingOut();
        void renderHud(GuiGraphicsExtractor graphics);
        void renderLevel(SubmitNodeCollector collector, PoseStack pose);
        Screen configScreen(Screen parent);
        List<KeyMapping> keyMappings();
    }

    private static Hooks hooks;

    private LoaderHooks() {
    }

    private static Hooks hooks() {
        if (hooks == null) {
            hooks = switch (Game.loader) {
                case "fabric" -> new FabricHooks();
                case "forge" -> new ForgeHooks();
                case "neoforge" -> new NeoForgeHooks();
                default -> throw new IllegalStateException("Unknown loader " + Game.loader);
            };
        }
        return hooks;
    }

    public static void loadMod() { hooks().loadMod(); }

    public static List<RepositorySource> packSources() {
        return Game.serverHasMod() ? hooks().packSources() : List.of();
    }

    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        if (Game.serverHasMod()) hooks().registerCommands(dispatcher);
    }

    /** False when the break was cancelled. */
    public static boolean beforeBreak(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
        return !Game.serverHasMod() || hooks().beforeBreak(level, player, pos, state);
    }

    public static float breakSpeed(ServerPlayer player, BlockState state, BlockPos pos, float speed) {
        return Game.serverHasMod() ? hooks().breakSpeed(player, state, pos, speed) : speed;
    }

    /** False when the use was cancelled. */
    public static boolean rightClickBlock(ServerPlayer player, BlockPos pos) {
        return !Game.serverHasMod() || hooks().rightClickBlock(player, pos);
    }

    public static void login(ServerPlayer player) {
        if (Game.serverHasMod()) hooks().login(player);
    }

    public static void logout(ServerPlayer player) {
        if (Game.serverHasMod()) hooks().logout(player);
    }

    public static void serverStopped(MinecraftServer server) {
        if (Game.serverHasMod()) hooks().serverStopped(server);
    }

    public static void clientTick() { hooks().clientTick(); }

    /** True when the wheel was consumed and the hotbar must not move. */
    public static boolean scroll(double deltaY) { return hooks().scroll(deltaY); }

    public static void clientLoggingOut() { hooks().clientLoggingOut(); }

    public static void renderHud(GuiGraphicsExtractor graphics) { hooks().renderHud(graphics); }

    public static void renderLevel(SubmitNodeCollector collector, PoseStack pose) { hooks().renderLevel(collector, pose); }

    /** The mod's config screen as the loader's mod list opens it, or null when the mod offers none. */
    public static Screen configScreen(Screen parent) { return hooks().configScreen(parent); }

    public static List<KeyMapping> keyMappings() { return hooks().keyMappings(); }
}
