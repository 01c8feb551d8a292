// Stand-in for Minecraft's PermissionSet (the host's, not the mod's): the rights a player holds.
package net.minecraft.server.permissions;

@FunctionalInterface
public interface PermissionSet {
    boolean hasPermission(Permission permission);

    static PermissionSet ofLevel(int level) {
        return permission -> level >= permission.level();
    }
}
