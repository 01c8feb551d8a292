// Stand-in for Forge's FMLPaths: the game's folders.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.util.function.Supplier;
import standin.Game;

public enum FMLPaths {
    /**
     * Forge's real enum lists more folders.
     */
    CONFIGDIR(() -> Game.configDir);

    private final Supplier<Path> path;

    FMLPaths(Supplier<Path> path) {
        this.path = path;
    }

    public Path get() { return path.get(); }
}
