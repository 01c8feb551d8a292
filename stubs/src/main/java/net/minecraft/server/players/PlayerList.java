// Stand-in for Minecraft's PlayerList (the host's, not the mod's): the players on the server and their operator levels.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> ops = new HashMap<>();
    private final int defaultLevel;

    public PlayerList(MinecraftServer server, int defaultLevel) {
        this.server = server;
        this.defaultLevel = defaultLevel;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /** The player joins: connected, in the level, and the loader's login event when the server runs the mod. */
    public void placeNewPlayer(Connection connection, ServerPlayer player) {
        player.connection = new ServerGamePacketListenerImpl(connection, player);
        // Joining only links and adds the player. Minecraft also loads saved player data and sends
        // the world and player list to the client.
        players.add(player);
        if (!player.serverLevel().getEntities().contains(player)) {
            player.serverLevel().addFreshEntity(player);
        }
        if (standin.Game.serverHasMod()) {
            standin.LoaderHooks.login(player);
        }
    }

    public void remove(ServerPlayer player) {
        if (!players.remove(player)) {
            return;
        }
        if (standin.Game.serverHasMod()) {
            standin.LoaderHooks.logout(player);
        }
        player.serverLevel().getEntities().remove(player);
        player.connection.getConnection().disconnect();
        player.connection = null;
    }

    public int getPermissionLevel(UUID player) {
        return ops.getOrDefault(player, defaultLevel);
    }

    public void op(UUID player, int level) {
        ops.put(player, level);
    }

    public MinecraftServer getServer() {
        return server;
    }
}
