package dev.dorlelix.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import dev.dorlelix.DorleLix;
import dev.dorlelix.mining.PlayerShapes;
import dev.dorlelix.platform.Services;
import dev.dorlelix.shape.CustomShape;
import dev.dorlelix.shape.ShapeChoice;
import dev.dorlelix.shape.ShapeType;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Config entry point: {@link ClientConfig} for what each player owns personally and {@link ServerConfig}
 * for the rules. The rules live in {@code dorlelix-server.json}; clients on a server adopt the rules the
 * server sends them.
 */
public final class DorleLixConfig {
    /**
     * Pretty for the config file a human sees.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();
    /**
     * Compact, for rules sent over the network.
     */
    private static final Gson WIRE_GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static ClientConfig client = new ClientConfig();
    /**
     * Local (host) rules.
     */
    private static ServerConfig local = new ServerConfig();
    /**
     * An adopted server's rules. Null means local rules apply.
     */
    private static ServerConfig remote = null;
    /**
     * Whether the client config has changes that haven't been written yet.
     */
    private static boolean clientDirty = false;
    private static final String SERVER_VERSION_KEY = "serverVersion";

    private DorleLixConfig() {
    }

    /**
     * The config that applies to <em>this</em> player on <em>this</em> machine.
     */
    public static ClientConfig client() {
        return client;
    }

    /**
     * The active server rules: an adopted server's if we're on one, otherwise local.
     */
    public static ServerConfig rules() {
        return remote != null ? remote : local;
    }

    /**
     * The local (host) rules, ignoring any adopted server rules.
     */
    public static ServerConfig localRules() {
        return local;
    }

    public static void load() {
        client = read("dorlelix-client.json", ClientConfig.class, new ClientConfig());
        client.sanitise();
        local = read("dorlelix-server.json", ServerConfig.class, new ServerConfig());
        local.sanitise();
        // Make sure both files are actually on disk, so anyone who wants to tweak a value has something to open.
        save();
    }

    public static void save() {
        write("dorlelix-client.json", client);
        write("dorlelix-server.json", local);
    }

    /**
     * Save only the server file.
     */
    public static void saveServer() {
        write("dorlelix-server.json", local);
    }

    /**
     * Save just our personal file.
     */
    public static void saveClient() {
        // Sanitise before writing so the file only ever holds cleaned values.
        client.sanitise();
        write("dorlelix-client.json", client);
    }

    // ---- adopted multiplayer rules ---------------------------------------------------------

    /**
     * The DorleLix version the adopted server advertised. Null from 1.1.7 and older.
     */
    private static String remoteVersion = null;
    private static final String SHAPE_DATA_KEY = "data";
    private static final int MAX_PLAYER_SHAPE_CHARS = 20000;

    /**
     * The local rules as compact json for sending to clients, with each shared shape's cells encoded
     * under {@code data}. With {@code includePlayerShapes} the stored player shapes are added too, until
     * their estimated size exceeds the character budget.
     */
    public static String rulesAsJson(boolean includePlayerShapes) {
        JsonObject tree = WIRE_GSON.toJsonTree(local).getAsJsonObject();
        if (includePlayerShapes) {
            JsonArray list = new JsonArray();
            int chars = 0;
            entries:
            for (PlayerShapes.Entry entry : PlayerShapes.all()) {
                for (CustomShape shape : entry.shapes) {
                    JsonObject item = new JsonObject();
                    item.addProperty("owner", entry.player);
                    item.addProperty("name", shape.name);
                    item.addProperty(SHAPE_DATA_KEY, shape.encode());
                    // Each shape is costed as a flat 100 plus the owner and name lengths; the
                    // encoded cells are not counted. For example, owner "Steve" with shape "arch"
                    // costs 100 + 5 + 4 = 109, so a 20000 budget fits about 183 such shapes.
                    chars += 100 + entry.player.length() + shape.name.length();
                    if (chars > MAX_PLAYER_SHAPE_CHARS) {
                        // The shape that crosses the budget is not added, and the labelled break
                        // leaves both loops, so every later player is skipped too.
                        break entries;
                    }
                    list.add(item);
                }
            }
            tree.add("playerShapes", list);
        }
        tree.addProperty(SERVER_VERSION_KEY, DorleLix.VERSION);
        JsonElement shapes = tree.get("sharedShapes");
        if (shapes != null && shapes.isJsonArray()) {
            // Gson writes the list in order, so index i of the json array is assumed to be
            // local.sharedShapes.get(i). Stopping at the shorter of the two keeps the get within
            // bounds.
            for (int i = 0; i < shapes.getAsJsonArray().size() && i < local.sharedShapes.size(); i++) {
                JsonObject entry = shapes.getAsJsonArray().get(i).getAsJsonObject();
                // The "blocks" field is dropped, so a shared shape's cells travel only in encoded
                // form under "data".
                entry.remove("blocks");
                entry.addProperty(SHAPE_DATA_KEY, local.sharedShapes.get(i).encode());
            }
        }
        return WIRE_GSON.toJson(tree);
    }

    /**
     * A shape together with the player who owns it.
     */
    public record OwnedShape(String owner, String name, BitSet cells) {
    }

    /**
     * Player shapes the adopted server sent us.
     */
    private static List<OwnedShape> remotePlayerShapes = new ArrayList<>();

    /**
     * The shapes of players other than {@code self}: from the local store when hosting, otherwise
     * from what the server sent.
     */
    public static List<OwnedShape> otherPlayersShapes(String self, boolean host) {
        List<OwnedShape> out = new ArrayList<>();
        if (host) {
            for (PlayerShapes.Entry entry : PlayerShapes.all()) {
                if (entry.player.equals(self)) {
                    continue;
                }
                for (CustomShape shape : entry.shapes) {
                    out.add(new OwnedShape(entry.player, shape.name, shape.cells()));
                }
            }
        } else {
            for (OwnedShape shape : remotePlayerShapes) {
                if (!shape.owner().equals(self)) {
                    out.add(shape);
                }
            }
        }
        return out;
    }

    private static void readPlayerShapes(JsonElement tree) {
        List<OwnedShape> out = new ArrayList<>();
        JsonElement list = tree.isJsonObject() ? tree.getAsJsonObject().get("playerShapes") : null;
        if (list != null && list.isJsonArray()) {
            for (JsonElement element : list.getAsJsonArray()) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject item = element.getAsJsonObject();
                try {
                    // A missing field gives null here, and the chained call then throws. The catch
                    // below treats that the same as a bad value.
                    BitSet cells = CustomShape.decode(item.get(SHAPE_DATA_KEY).getAsString());
                    String owner = item.get("owner").getAsString();
                    String name = CustomShape.cleanName(item.get("name").getAsString());
                    // Shapes whose cells fail to decode, or whose name cleans down to empty, are
                    // dropped.
                    if (cells != null && !name.isEmpty()) {
                        out.add(new OwnedShape(owner, name, cells));
                    }
                } catch (RuntimeException ignored) {
                    // a malformed shape from a server we don't control -- skip it, don't crash the connect
                }
            }
        }
        // The list is replaced wholesale, so a server that sends no playerShapes clears any shapes
        // kept from an earlier one.
        remotePlayerShapes = out;
    }

    /**
     * Restores each shared shape's cells from the encoded string under {@code data}, where one is present.
     */
    private static void readSharedShapeData(JsonElement tree, ServerConfig parsed) {
        JsonElement shapes = tree.isJsonObject() ? tree.getAsJsonObject().get("sharedShapes") : null;
        if (shapes == null || !shapes.isJsonArray()) {
            return;
        }
        // Matches entries by position, mirroring how rulesAsJson wrote them. Non-object entries,
        // entries without a primitive "data" value, and entries that don't decode are all skipped.
        for (int i = 0; i < shapes.getAsJsonArray().size() && i < parsed.sharedShapes.size(); i++) {
            JsonElement entry = shapes.getAsJsonArray().get(i);
            JsonElement data = entry.isJsonObject() ? entry.getAsJsonObject().get(SHAPE_DATA_KEY) : null;
            BitSet cells = data != null && data.isJsonPrimitive() ? CustomShape.decode(data.getAsString()) : null;
            // Null entries in the parsed list are left alone.
            if (cells != null && parsed.sharedShapes.get(i) != null) {
                parsed.sharedShapes.get(i).setCells(cells);
            }
        }
    }

    /**
     * Adopt the shared rules a server sent. The adopted config is sanitised.
     */
    public static void acceptServerRules(String json) {
        try {
            JsonElement tree = JsonParser.parseString(json);
            // The tree is parsed once and reused below for shape data, the key set and the
            // version, which the plain mapping doesn't capture.
            ServerConfig parsed = GSON.fromJson(tree, ServerConfig.class);
            if (parsed != null) {
                // Shared shapes carry their cells as an encoded string that the plain json mapping doesn't read.
                if (parsed.sharedShapes != null) {
                    // This runs before sanitise, so sanitise sees the decoded cells.
                    readSharedShapeData(tree, parsed);
                }
                parsed.sanitise();
                remoteSupportsShapes = tree.isJsonObject() && tree.getAsJsonObject().has("sharedShapes");
                // The keys are copied so serverHasRule can tell which rules this server actually
                // sent. A non-object tree yields no keys.
                remoteKeys = tree.isJsonObject() ? new HashSet<>(tree.getAsJsonObject().keySet()) : Set.of();
                readPlayerShapes(tree);
                remote = parsed;
                JsonElement version = tree.isJsonObject()
                        ? tree.getAsJsonObject().get(SERVER_VERSION_KEY) : null;
                // A missing or non-primitive version becomes null, which the rest of the class
                // reads as 1.1.7 or older.
                remoteVersion = version != null && version.isJsonPrimitive() ? version.getAsString() : null;
                DorleLix.LOG.info("Server has DorleLix {}, adopted its rules (maxBlocks={})",
                        remoteVersion != null ? remoteVersion : "(1.1.7 or older)", parsed.maxBlocks);
            }
        } catch (JsonParseException | IllegalStateException e) {
            DorleLix.LOG.warn("Server sent unreadable DorleLix rules, keeping the local ones", e);
        }
    }

    public static boolean hasServerRules() {
        return remote != null;
    }

    /**
     * Drop everything adopted from a server and go back to the local rules.
     */
    public static void forgetServerRules() {
        remote = null;
        remoteVersion = null;
        remoteSupportsShapes = false;
        remoteKeys = Set.of();
        remotePlayerShapes = new ArrayList<>();
    }

    /**
     * The top-level keys of the adopted server's rules.
     */
    private static Set<String> remoteKeys = Set.of();

    /**
     * Whether the adopted server sent the given rule; always true when no server rules are adopted.
     */
    public static boolean serverHasRule(String key) {
        // With no adopted rules, every key counts as present, so local rules are never treated as
        // missing one.
        return remote == null || remoteKeys.contains(key);
    }

    private static boolean remoteSupportsShapes = false;

    /**
     * Whether the adopted server's rules include shared shapes.
     */
    public static boolean serverSupportsShapes() {
        return remoteSupportsShapes;
    }

    /**
     * The DorleLix version the server advertises, or null (1.1.7 or older).
     */
    public static String serverVersion() {
        return remoteVersion;
    }

    /**
     * The shape we're currently showing, as a resolved choice (custom shapes re-resolve each call so edits show live).
     */
    public static ShapeChoice selectedShape() {
        String key = client.shape;
        // Keys with these prefixes name custom shapes and are resolved against the current list. A
        // custom key that is no longer listed falls back to SHAPELESS.
        if (key != null && (key.startsWith("server:") || key.startsWith("mine:"))) {
            for (ShapeChoice choice : allShapes(rules())) {
                if (choice.key().equals(key)) return choice;
            }
            return ShapeChoice.of(ShapeType.SHAPELESS);
        }
        return ShapeChoice.of(ShapeType.byId(key, ShapeType.SHAPELESS));
    }

    /**
     * Build the full ordered shape list from the given rules: built-ins first, then the shared shapes, then our personal ones.
     */
    public static List<ShapeChoice> allShapes(ServerConfig rules) {
        List<ShapeChoice> out = new ArrayList<>();
        for (ShapeType type : ShapeType.values()) {
            if (type.isBuiltIn()) out.add(ShapeChoice.of(type));
        }
        for (CustomShape shape : rules.sharedShapes) {
            out.add(ShapeChoice.shared(shape));
        }
        // Personal shapes whose name a shared shape already uses are left out.
        for (CustomShape shape : client.customShapes) {
            // On a name clash the shared shape wins, so the personal one is not listed twice.
            if (rules.findShared(shape.name) == null) {
                out.add(ShapeChoice.personal(shape));
            }
        }
        return out;
    }

    /**
     * Make a shape the active one and mark our config dirty.
     */
    public static void selectShape(ShapeChoice shape) {
        // Reselecting the shape that is already active leaves the dirty flag alone, so it triggers
        // no write.
        if (!shape.key().equals(client.shape)) {
            client.shape = shape.key();
            clientDirty = true;
        }
    }

    /**
     * Mark our personal config dirty.
     */
    public static void markClientDirty() {
        clientDirty = true;
    }

    /**
     * Write the client config if it has unsaved changes.
     */
    public static void saveClientIfDirty() {
        if (clientDirty) {
            // The flag is cleared before writing, so a failed write (logged in write) is not
            // retried until something marks the config dirty again.
            clientDirty = false;
            saveClient();
        }
    }

    /**
     * Whether a shape may be used right now, resolved against whatever rules are currently in effect.
     */
    public static boolean isShapeAvailable(ShapeChoice shape) {
        // An adopted server that doesn't know about custom shapes can't honour them.
        if (shape.isCustom() && remote != null && !remoteSupportsShapes) {
            return false;
        }
        return isShapeAvailable(shape, rules());
    }

    // Name of the local player, used to build filter keys for personal shapes.
    private static String localPlayer = "";

    /**
     * Let the config know whose shapes we are.
     */
    public static void setLocalPlayer(String name) {
        localPlayer = name != null ? name : "";
    }

    public static String localPlayer() {
        return localPlayer;
    }

    /**
     * As above, but against an explicit rule set.
     */
    public static boolean isShapeAvailable(ShapeChoice shape, ServerConfig rules) {
        return switch (shape.source()) {
            case SERVER -> {
                // A shared shape counts only while the rules still carry one of that name with the same cells.
                CustomShape shared = rules.findShared(shape.name());
                // The shape must match on name and cells, and its key must not be filtered out.
                yield shared != null && shared.sameCells(shape.cells()) && !rules.filtersOut(shape.key());
            }
            case PLAYER, OTHER ->
                rules.allowPlayerShapes && !rules.filtersOut(shape.filterKey(localPlayer));
            case WIRE -> isWireShapeAvailable(shape, rules, null, null);
            default ->
                    // DISABLED is never filtered out.
                    shape.type() == ShapeType.DISABLED || !rules.filtersOut(shape.type().getId());
        };
    }

    /** Availability of a wire shape. Matching a shared shape's cells is enough; otherwise player shapes
     *  must be allowed, and with an unknown {@code owner} it passes unless the filter is a whitelist. */
    public static boolean isWireShapeAvailable(ShapeChoice shape, ServerConfig rules,
                                               String owner, String name) {
        for (CustomShape shared : rules.sharedShapes) {
            // A shared shape matches on cells alone, whatever the wire shape is called, as long as
            // that shared shape is not filtered.
            if (shared.sameCells(shape.cells()) && !rules.filtersOut("server:" + shared.name)) {
                return true;
            }
        }
        if (!rules.allowPlayerShapes) return false;
        // The mode is compared exactly, so any other value, including a differently cased
        // "whitelist", lets it through.
        if (owner == null) return !"whitelist".equals(rules.shapeFilterMode);
        return !rules.filtersOut(PlayerShapes.filterKey(owner, name != null ? name : "?"));
    }

    /**
     * Whether a shape shows up in the cycle: it must be available and not hidden in the menu.
     */
    public static boolean isShapeVisibleInCycle(ShapeChoice shape) {
        return isShapeAvailable(shape) && !isHidden(shape);
    }

    public static boolean isHidden(ShapeChoice shape) {
        return isListed(client.hiddenShapes, shape.key());
    }

    public static boolean isListed(List<String> list, String key) {
        return ServerConfig.listed(list, key);
    }

    // ---- IO ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    private static <T> T read(String fileName, Class<T> type, T fallback) {
        Path path = path(fileName);
        // A missing file or an unavailable directory silently gives the defaults, with no log
        // entry.
        if (path == null || !Files.exists(path)) return fallback;
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            T parsed = GSON.fromJson(reader, type);
            // An empty file makes Gson return null, which also falls back to the defaults.
            return parsed != null ? parsed : fallback;
        } catch (IOException | JsonSyntaxException e) {
            DorleLix.LOG.error("Could not read {}, falling back to defaults", fileName, e);
            return fallback;
        }
    }

    private static void write(String fileName, Object value) {
        Path path = path(fileName);
        if (path == null) return;
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(value, writer);
            }
        } catch (IOException e) {
            DorleLix.LOG.error("Could not write {}", fileName, e);
        }
    }

    private static Path path(String fileName) {
        try {
            // Locale.ROOT keeps the lowercasing independent of the default locale.
            return Services.PLATFORM.getConfigDirectory().resolve(fileName.toLowerCase(Locale.ROOT));
        } catch (Throwable t) {
            // The platform service may be unavailable; callers treat a null path as "no file".
            DorleLix.LOG.error("Config directory unavailable", t);
            return null;
        }
    }
}
