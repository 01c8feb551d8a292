// Stand-in for Minecraft's RepositorySource (the host's, not the mod's): something that offers packs on a scan.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

@FunctionalInterface
public interface RepositorySource {
    void loadPacks(Consumer<Pack> onLoad);
}
