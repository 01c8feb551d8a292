// Stand-in for Minecraft's Minecraft (the host's, not the mod's): the client. Its player and level are the
// client's views of the player and world the server plays (standin.Game), present while joined.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.HitResult;
import standin.Game;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final Gui gui = new Gui(this);
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    /** The open screen, null when none. */
    public Screen screen;
    /** What the crosshair hits, updated each tick and frame. */
    public HitResult hitResult;
    private final SoundManager soundManager = new SoundManager();
    private ClientPacketListener connection;

    private Minecraft() {
    }

    /**
     * Besides returning the singleton, each call resyncs player, level and connection with the
     * served game, which Minecraft's getInstance never does.
     */
    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        instance.follow();
        return instance;
    }

    /** Keeps the client's player, level and connection in step with joining and leaving the server. */
    private void follow() {
        ServerPlayer served = Game.connected ? Game.player : null;
        if (served == null) {
            player = null;
            level = null;
            connection = null;
            hitResult = null;
            return;
        }
        if (player == null || player.served() != served) {
            level = new ClientLevel(served.level());
            player = new LocalPlayer(served, level);
            connection = new ClientPacketListener();
            hitResult = null;
        }
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** The server this client hosts, or null when playing on another one. */
    public IntegratedServer getSingleplayerServer() {
        return "hosted".equals(Game.serverKind) && Game.server instanceof IntegratedServer hosted ? hosted : null;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }
}
