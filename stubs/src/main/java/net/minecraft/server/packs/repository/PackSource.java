// Stand-in for Minecraft's PackSource (the host's, not the mod's): where a pack came from.
package net.minecraft.server.packs.repository;

public record PackSource(String name, boolean shouldAddAutomatically) {
    public static final PackSource BUILT_IN = new PackSource("built-in", true);
}
