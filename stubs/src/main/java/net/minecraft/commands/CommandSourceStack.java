// Stand-in for Minecraft's CommandSourceStack (the host's, not the mod's): who runs a command, with which rights; replies go to the console.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final Entity entity;
    private final MinecraftServer server;
    private final int permissionLevel;
    private final String textName;

    public CommandSourceStack(Entity entity, MinecraftServer server, int permissionLevel, String textName) {
        this.entity = entity;
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
    }

    public Entity getEntity() {
        return entity;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /**
     * Prints to standin.Game.out and ignores broadcastToAdmins, while Minecraft's sends the
     * message to the source and may also notify operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        standin.Game.out.println(message.get().getString());
    }

    public void sendFailure(Component message) {
        standin.Game.out.println(message.getString());
    }
}
