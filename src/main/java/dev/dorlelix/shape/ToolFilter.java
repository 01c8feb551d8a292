package dev.dorlelix.shape;

import dev.dorlelix.config.ServerConfig;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Restricts which held items may drive a mining action. Reads {@code toolFilterMode} /
 * {@code toolWhitelist} / {@code toolBlacklist} from {@link ServerConfig}; mode {@code none}
 * (or no mode) allows every tool. Entries are matched against item ids ({@code namespace:item}).
 */
public final class ToolFilter {

    private ToolFilter() {
    }

    /** The registry id of {@code stack}'s item, or {@code minecraft:air} for an empty slot. */
    public static String idOf(ItemStack stack) {
        // A null or empty stack counts as air, so filter lists can name minecraft:air for an empty
        // hand.
        if (stack == null || stack.isEmpty()) {
            return "minecraft:air";
        }
        Identifier key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return key != null ? key.toString() : "minecraft:air";
    }

    /** Whether {@code stack} passes the configured tool filter. */
    public static boolean allows(ServerConfig config, ItemStack stack) {
        // The mode is case-insensitive, and a null mode counts as none.
        String mode = config.toolFilterMode == null ? "none" : config.toolFilterMode.toLowerCase(Locale.ROOT);
        if (mode.equals("none")) {
            return true;
        }
        String id = idOf(stack);
        if (mode.equals("whitelist")) {
            return listed(config.toolWhitelist, id);
        }
        // Any mode other than none or whitelist acts as a blacklist.
        return !listed(config.toolBlacklist, id);
    }

    private static boolean listed(List<String> list, String id) {
        // A null list matches nothing: a whitelist mode then blocks every tool, and a blacklist
        // mode allows every tool.
        if (list == null) {
            return false;
        }
        for (String entry : list) {
            if (BlockMatcher.matchesFilter(entry, id)) {
                return true;
            }
        }
        return false;
    }
}
