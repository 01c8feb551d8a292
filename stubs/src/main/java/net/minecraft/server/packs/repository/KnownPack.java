// Stand-in for Minecraft's KnownPack (the host's, not the mod's): a pack both sides know by name.
package net.minecraft.server.packs.repository;

public record KnownPack(String namespace, String id, String version) {
}
