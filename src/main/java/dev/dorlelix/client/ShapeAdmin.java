package dev.dorlelix.client;

import dev.dorlelix.config.ClientConfig;
import dev.dorlelix.config.ServerConfig;
import dev.dorlelix.config.DorleLixConfig;
import dev.dorlelix.network.ConfigPacket;
import dev.dorlelix.platform.Services;
import dev.dorlelix.shape.CustomShape;
import dev.dorlelix.shape.ShapeChoice;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Client-side actions that edit shape data: the personal set, the shared (server) set, and the
 * whitelist/blacklist and hidden lists. Server rule changes are applied directly on an
 * integrated server, or sent as a command otherwise.
 */
public final class ShapeAdmin {

    /**
     * Static helpers only; never instantiated.
     */
    private ShapeAdmin() {
    }

    /** Hides or reveals a shape in the cycle, on this machine only. */
    public static void setHidden(ShapeChoice shape, boolean hidden) {
        // Any stored spelling of the key is removed first, whatever its case or surrounding
        // spaces, so hiding twice leaves one entry and revealing clears every variant.
        ClientConfig client = DorleLixConfig.client();
        client.hiddenShapes.removeIf(key -> key != null && key.trim().equalsIgnoreCase(shape.key()));
        if (hidden) {
            client.hiddenShapes.add(shape.key());
        }
        DorleLixConfig.saveClient();
        DorleLixClient.invalidate();
    }

    /**
     * Adds {@code shape} to the personal library. {@code replacing} names the entry being
     * edited (null for a brand new one); on a rename, the selection and hidden entry follow
     * the new name.
     *
     * @return null on success, or a reason to show in chat
     */
    public static String savePersonal(String replacing, CustomShape shape) {
        ClientConfig client = DorleLixConfig.client();

        // A clash with the entry being edited does not count, so re-saving a shape under its own
        // name passes.
        for (CustomShape existing : client.customShapes) {
            if (CustomShape.sameName(existing.name, shape.name)
                    && !CustomShape.sameName(existing.name, replacing)) {
                return "You already have a shape called \"" + shape.name + "\"";
            }
        }
        // Stays -1 when nothing is being replaced or the old name is no longer stored; the shape
        // is then appended as new.
        int at = -1;
        if (replacing != null) {
            for (int i = 0; i < client.customShapes.size(); i++) {
                if (CustomShape.sameName(client.customShapes.get(i).name, replacing)) {
                    at = i;
                    break;
                }
            }
        }
        // The cap applies only to additions, so an entry can still be edited in place when 64 are
        // stored.
        if (at < 0 && client.customShapes.size() >= ClientConfig.MAX_CUSTOM_SHAPES) {
            return "You can keep at most 64 shapes";
        }

        if (at >= 0) {
            client.customShapes.set(at, shape);
        } else {
            client.customShapes.add(shape);
        }
        // Exact comparison, so a rename that changes only letter case still rewrites the selection
        // and hidden keys.
        if (replacing != null && !replacing.equals(shape.name)) {
            String oldKey = "mine:" + replacing;
            String newKey = "mine:" + shape.name;
            if (oldKey.equals(client.shape)) {
                client.shape = newKey;
            }
            // Hidden keys match case-insensitively, but the selection above needs an exact match.
            client.hiddenShapes.replaceAll(key -> oldKey.equalsIgnoreCase(key) ? newKey : key);
        }
        // Saved before the caches are refreshed, so a rebuild reads the stored list.
        DorleLixConfig.saveClient();
        DorleLixClient.markShapesChanged();
        DorleLixClient.invalidate();
        return null;
    }

    /** Removes a personal shape and its hidden entry. */
    public static void deletePersonal(String name) {
        ClientConfig client = DorleLixConfig.client();
        client.customShapes.removeIf(shape -> CustomShape.sameName(shape.name, name));
        // Hidden keys carry the "mine:" prefix, so the bare name would never match.
        client.hiddenShapes.removeIf(key -> ("mine:" + name).equalsIgnoreCase(key));
        DorleLixConfig.saveClient();
        DorleLixClient.markShapesChanged();
        DorleLixClient.invalidate();
    }

    /** Sets the server's shape filter mode. */
    public static void setFilterMode(String mode) {
        changeRules(rules -> rules.shapeFilterMode = mode, "dorlelix shapes mode " + mode);
    }

    /** Adds or removes a key from the whitelist or the blacklist. */
    public static void setListed(boolean whitelist, String key, boolean listed) {
        changeRules(rules -> {
            List<String> list = whitelist ? rules.shapeWhitelist : rules.disabledShapes;
            list.removeIf(entry -> entry != null && entry.trim().equalsIgnoreCase(key));
            if (listed) {
                list.add(key);
            }
        }, "dorlelix shapes " + (whitelist ? "whitelist " : "blacklist ") + (listed ? "add " : "remove ") + key);
    }

    /** Allows or forbids personal shapes on the server. */
    public static void setPlayerShapesAllowed(boolean allowed) {
        changeRules(rules -> rules.allowPlayerShapes = allowed, "dorlelix shapes playerShapes " + allowed);
    }

    /**
     * Puts {@code shape} into the server library under its name, updating an existing entry or
     * adding a new one. When it renames a shared shape, its whitelist/blacklist entries move to
     * the new name and the old entry is unshared, unless the library is full and the new name
     * cannot be added.
     */
    public static void share(String replacing, CustomShape shape) {
        ServerConfig current = DorleLixConfig.rules();
        // Read before any change is queued, because on an integrated server the edit runs later on
        // the server thread; this and the list checks below see the rules as they were before
        // sharing.
        boolean replacingStored = replacing != null && !CustomShape.sameName(replacing, shape.name)
                && current.findShared(replacing) != null
                && (current.findShared(shape.name) != null || current.sharedShapes.size() < ServerConfig.MAX_SHARED_SHAPES);
        // The command carries the encoded cells first, then the name.
        String stored = shape.encode();
        String committed = shape.name;
        changeRules(rules -> {
            CustomShape existing = rules.findShared(committed);
            if (existing != null) {
                existing.setCells(shape.cells());
            } else if (rules.sharedShapes.size() < ServerConfig.MAX_SHARED_SHAPES) {
                rules.sharedShapes.add(new CustomShape(committed, shape.cells()));
            }
        }, "dorlelix shapes share " + stored + " " + committed);
        // Each call below is its own server task or command, sent in this order, so list entries
        // move to the new name before the old shape is unshared.
        if (replacingStored) {
            String oldKey = "server:" + replacing;
            String newKey = "server:" + committed;
            if (ServerConfig.listed(current.shapeWhitelist, oldKey)) {
                setListed(true, oldKey, false);
                setListed(true, newKey, true);
            }
            if (ServerConfig.listed(current.disabledShapes, oldKey)) {
                setListed(false, oldKey, false);
                setListed(false, newKey, true);
            }
            unshare(replacing);
        }
    }

    /** Removes a server shape. */
    public static void unshare(String name) {
        changeRules(rules -> rules.sharedShapes.removeIf(shape -> CustomShape.sameName(shape.name, name)),
                "dorlelix shapes unshare " + name);
    }

    /**
     * Edits the server config: an integrated server is changed, saved and re-sent to its
     * players directly; otherwise {@code command} is sent to the server.
     */
    private static void changeRules(Consumer<ServerConfig> change, String command) {
        // Null when connected to a remote server; the change then goes out as a chat command.
        IntegratedServer server = Minecraft.getInstance().getSingleplayerServer();
        if (server == null) {
            DorleLixClient.sendCommand(command);
            return;
        }
        // Config edits run on the server thread, not the render thread.
        server.execute(() -> {
            ServerConfig rules = DorleLixConfig.localRules();
            change.accept(rules);
            // Sanitised before saving, so the stored and sent rules are both the cleaned version.
            rules.sanitise();
            DorleLixConfig.saveServer();
            // A packet is built per player.
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                Services.PLATFORM.sendConfigToClient(player, ConfigPacket.ofLocalRules(player));
            }
        });
    }
}
