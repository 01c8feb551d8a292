// Stand-in host state (the host's, not the mod's): what one game class loader is running.
package standin;

import java.io.PrintStream;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class Game {
    /** "fabric", "forge" or "neoforge". */
    public static String loader = "fabric";
    public static Path configDir = Path.of("run", "config");
    public static MinecraftServer server;
    public static ServerPlayer player;
    /** "hosted", "remote" or "vanilla" (a server without the mod). */
    public static String serverKind = "hosted";
    /** Whether the client has joined the server. */
    public static boolean connected;
    /** Where a console line prints. */
    public static PrintStream out = System.out;

    private Game() {
    }

    public static boolean serverHasMod() {
        return !"vanilla".equals(serverKind);
    }
}
