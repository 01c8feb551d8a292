// Stand-in for Minecraft's ServerPlayer (the host's, not the mod's): the player as the server keeps it.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    /** The player's network link; null while not connected. */
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        // The UUID is always the offline-mode one derived from the name. Minecraft takes it from
        // the player's game profile, which online servers fill in through authentication.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level;
    }

    public int getPermissionLevel() {
        return server.getPlayerList().getPermissionLevel(getUUID());
    }

    public PermissionSet permissions() {
        return PermissionSet.ofLevel(getPermissionLevel());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, server, getPermissionLevel(), getName().getString());
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer().isCreative();
    }

    @Override
    public boolean mayBuild() {
        return !gameMode.getGameModeForPlayer().isBlockPlacingRestricted();
    }

    @Override
    protected ServerPlayer serverSide() {
        return this;
    }
}
