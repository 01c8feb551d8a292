// Stand-in for Minecraft's PackType (the host's, not the mod's): resource packs (assets) or data packs (data).
package net.minecraft.server.packs;

public enum PackType {
    /**
     * Minecraft also has CLIENT_RESOURCES.
     */
    SERVER_DATA("data");

    private final String directory;

    PackType(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }
}
