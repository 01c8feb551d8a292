package dev.dorlelix.mining;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import dev.dorlelix.DorleLix;
import dev.dorlelix.config.ClientConfig;
import dev.dorlelix.config.ServerConfig;
import dev.dorlelix.network.ConfigPacket;
import dev.dorlelix.platform.Services;
import dev.dorlelix.shape.CustomShape;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/**
 * The server's store of each player's personal shape templates, keyed by
 * player UUID and kept in a JSON file in the config directory.
 *
 * <p>Players with the game master permission receive updated config when
 * templates change, see {@link #mayManage}.
 */
public final class PlayerShapes {

  /**
   * HTML escaping is off, so characters such as < and & in names are written as they are.
   */
  private static final Gson GSON = new GsonBuilder()
      .setPrettyPrinting()
      .disableHtmlEscaping()
      .create();

  private static final String FILE = "dorlelix-player-shapes.json";

  /** One player's templates, stored together with the player's name. */
  public static final class Entry {
    /**
     * Entries whose player is null in the file are dropped on load.
     */
    public String player = "";
    public java.util.List<CustomShape> shapes = new java.util.ArrayList<>();
  }

  private PlayerShapes() {}

  /** Key of a player filter: {@code player:<name>/<shape>}. */
  public static String filterKey(String player, String shape) {
    // Example: ("p", "tunnel") gives "player:p/tunnel".
    return "player:" + player + "/" + shape;
  }

  /**
   * Loaded lazily on first access. The synchronized data() and volatile field make the load run
   * once.
   */
  private static volatile Map<String, Entry> byPlayer = null;

  private static synchronized Map<String, Entry> data() {
    if (byPlayer == null) {
      byPlayer = new ConcurrentHashMap<>(load());
    }
    return byPlayer;
  }

  /**
   * Replaces the player's templates. No change means no write and no
   * broadcast.
   */
  public static void update(ServerPlayer player, java.util.List<CustomShape> shapes) {
    Entry entry = new Entry();
    entry.player = player.getName().getString();
    // Uses the same cleaning and limit as load(), so loaded and updated entries compare alike.
    entry.shapes = ServerConfig.cleanShapes(shapes, ClientConfig.MAX_CUSTOM_SHAPES);
    // The new entry is stored before the comparison, so it replaces an equal old one without a
    // write.
    Entry old = data().put(player.getUUID().toString(), entry);
    // A changed player name counts as a change, so the file picks up the new name.
    if (old != null && old.player.equals(entry.player) && sameShapes(old.shapes, entry.shapes)) {
      return;
    }
    // A write failure is only logged; the broadcast still goes out.
    save();
    // Players who may manage shapes get a fresh copy of the config.
    MinecraftServer server = player.level().getServer();
    if (server != null) {
      for (ServerPlayer online : server.getPlayerList().getPlayers()) {
        if (mayManage(online)) {
          Services.PLATFORM.sendConfigToClient(online, ConfigPacket.ofLocalRules(online));
        }
      }
    }
  }

  /** Name of the player's stored template with these cells, {@code null} if there is none. */
  public static String nameOf(ServerPlayer player, java.util.BitSet cells) {
    Entry entry = data().get(player.getUUID().toString());
    if (entry != null) {
      // The first template in stored order with these cells wins.
      for (CustomShape shape : entry.shapes) {
        if (shape.sameCells(cells)) {
          return shape.name;
        }
      }
    }
    return null;
  }

  /** All stored player templates. */
  public static java.util.List<Entry> all() {
    // A copy of the list; the Entry objects inside are shared.
    return new java.util.ArrayList<>(data().values());
  }

  /** Whether the player holds the game master permission. */
  public static boolean mayManage(ServerPlayer player) {
    return player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
  }

  private static boolean sameShapes(java.util.List<CustomShape> a, java.util.List<CustomShape> b) {
    if (a.size() != b.size()) {
      return false;
    }
    for (int i = 0; i < a.size(); i++) {
      // The comparison is by order: the same shapes in another order count as a change and cause a
      // save.
      if (!a.get(i).name.equals(b.get(i).name) || !a.get(i).sameCells(b.get(i).cells())) {
        return false;
      }
    }
    return true;
  }

  private static Path path() {
    return Services.PLATFORM.getConfigDirectory().resolve(FILE);
  }

  private static Map<String, Entry> load() {
    Map<String, Entry> out = new java.util.LinkedHashMap<>();
    try {
      Path path = path();
      if (Files.exists(path)) {
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
          Map<String, Entry> parsed = GSON.fromJson(reader, new TypeToken<java.util.LinkedHashMap<String, Entry>>() {}.getType());
          if (parsed != null) {
            parsed.forEach((uuid, entry) -> {
              if (entry != null && entry.player != null) {
                entry.shapes = ServerConfig.cleanShapes(entry.shapes, ClientConfig.MAX_CUSTOM_SHAPES);
                out.put(uuid, entry);
              }
            });
          }
        }
      }
    } catch (IOException | RuntimeException e) {
      // On any read or parse error the store starts empty, and the next save overwrites the file.
      DorleLix.LOG.error("Could not read {}, starting without player shapes", FILE, e);
    }
    return out;
  }

  private static void save() {
    try {
      Path path = path();
      Files.createDirectories(path.getParent());
      try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
        GSON.toJson(data(), writer);
      }
    } catch (IOException | RuntimeException e) {
      DorleLix.LOG.error("Could not write {}", FILE, e);
    }
  }
}
