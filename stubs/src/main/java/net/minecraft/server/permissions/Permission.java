// Stand-in for Minecraft's Permission (the host's, not the mod's): a right, granted from an operator level up.
package net.minecraft.server.permissions;

public record Permission(String id, int level) {
}
