package dev.dorlelix.shape;

import dev.dorlelix.config.MatchMode;
import dev.dorlelix.config.ServerConfig;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Decides whether a block may join this vein, given the origin block, the
 * active {@link MatchMode} and the configured block filter.
 */
public final class BlockMatcher {

    /**
     * The first matching prefix wins and only one is removed, so order matters. If "end_" came
     * before "end_stone_", then "end_stone_iron_ore" would reduce to "stone_iron_ore".
     */
    private static final String[] ORE_PREFIXES = {
            "deepslate_", "nether_", "end_stone_", "endstone_", "end_",
            "blackstone_", "basalt_", "tuff_", "granite_", "diorite_",
            "andesite_", "sandstone_", "red_sandstone_", "gravel_",
            "sand_", "dirt_", "ice_", "dense_", "poor_", "rich_",
            "normal_", "small_", "large_"
    };

    private static final String STRIPPED_PREFIX = "stripped_";

    private final BlockState origin;
    private final Block originBlock;
    private final MatchMode mode;
    private final List<List<String>> extraGroups;
    private final String filterMode;
    private final List<String> blacklist;
    private final List<String> whitelist;

    public BlockMatcher(BlockState origin, MatchMode mode, ServerConfig config) {
        this.origin = origin;
        this.originBlock = origin.getBlock();
        this.mode = mode;
        this.extraGroups = config.extraBlockGroups;
        // A missing mode falls back to blacklist, and isBlockAllowed treats any unrecognised mode
        // as a blacklist too.
        this.filterMode = config.blockFilterMode != null
                ? config.blockFilterMode.toLowerCase(Locale.ROOT) : "blacklist";
        // Missing lists become empty: an empty blacklist refuses nothing and an empty whitelist
        // admits nothing.
        this.blacklist = config.blockBlacklist != null ? config.blockBlacklist : Collections.emptyList();
        this.whitelist = config.blockWhitelist != null ? config.blockWhitelist : Collections.emptyList();
    }

    public MatchMode mode() {
        return mode;
    }

    public BlockState origin() {
        return origin;
    }

    /** Whether the block at the neighbour position may join the vein. */
    public boolean matches(BlockState state) {
        Block block = state.getBlock();
        // The filter applies even to blocks of the origin's own type.
        if (!isBlockAllowed(block)) return false;
        // The origin's own block joins in every mode once it passes the filter.
        if (block == originBlock) return true;
        return switch (mode) {
            case ANY -> true;
            case GROUPED -> grouped(originBlock, block);
            // Every other mode accepts only the origin's own block.
            default -> false;
        };
    }

    /**
     * Whether the block passes the configured filter. With filter mode "none"
     * everything passes; under a whitelist only listed blocks pass; otherwise
     * blacklisted blocks are refused.
     */
    public boolean isBlockAllowed(Block block) {
        // A block with no registry id yields "". That never matches a filter entry, so it passes a
        // blacklist and fails a whitelist.
        String resource = idOf(block);
        if ("none".equals(filterMode)) return true;
        if ("whitelist".equals(filterMode)) return isWhitelisted(resource);
        return !isBlacklisted(resource);
    }

    /** Whether the block is blacklisted by the configured list. */
    public boolean isBlacklisted(Block block) {
        return isBlacklisted(idOf(block));
    }

    /** Whether the block id is blacklisted by the configured list. */
    public boolean isBlacklisted(String id) {
        if (blacklist.isEmpty()) return false;
        for (String entry : blacklist) {
            if (matchesFilter(entry, id)) return true;
        }
        return false;
    }

    /** Whether the block id is whitelisted by the configured list. */
    public boolean isWhitelisted(String id) {
        if (whitelist.isEmpty()) return false;
        for (String entry : whitelist) {
            if (matchesFilter(entry, id)) return true;
        }
        return false;
    }

    /**
     * Whether a filter entry covers a block id. An entry matches the full id, or the
     * path alone when it has no namespace; {@code *} is a wildcard. Matching is
     * case-insensitive and trims both sides.
     */
    public static boolean matchesFilter(String pattern, String blockId) {
        // Null or empty input on either side never matches.
        if (pattern == null || pattern.isEmpty() || blockId == null || blockId.isEmpty()) return false;
        pattern = pattern.trim().toLowerCase(Locale.ROOT);
        String id = blockId.trim().toLowerCase(Locale.ROOT);
        if (pattern.equals(id)) return true;
        int colon = id.indexOf(':');
        String path = colon >= 0 ? id.substring(colon + 1) : id;
        // An entry without a namespace may name just the path.
        if (!pattern.contains(":") && pattern.equals(path)) return true;
        if (pattern.contains("*")) {
            // Compiled wildcard patterns are cached per entry.
            Pattern rx = WILDCARDS.computeIfAbsent(pattern, p -> Pattern.compile(
                    "^" + Pattern.quote(p).replace("*", "\\E.*\\Q") + "$"));
            if (rx.matcher(id).matches()) return true;
            if (!pattern.contains(":") && rx.matcher(path).matches()) return true;
        }
        return false;
    }

    private static final Map<String, Pattern> WILDCARDS = new ConcurrentHashMap<>();

    private boolean grouped(Block a, Block b) {
        Identifier idA = BuiltInRegistries.BLOCK.getKey(a);
        Identifier idB = BuiltInRegistries.BLOCK.getKey(b);
        // If either block has no id, the two are never grouped.
        if (idA == null || idB == null) return false;
        // The ore and log rules compare paths only, so blocks from different namespaces can match.
        // Extra groups compare full ids.
        return sameOre(idA.getPath(), idB.getPath())
                || sameLog(idA.getPath(), idB.getPath())
                || inExtraGroup(idA.toString(), idB.toString());
    }

    // Logs, wood, stems and hyphae of the same species match, kept apart by their stripped state.
    private static boolean sameLog(String pathA, String pathB) {
        String logA = normaliseLog(pathA);
        String logB = normaliseLog(pathB);
        return logA != null && logA.equals(logB);
    }

    /** Reduces a log-ish path to its species key plus the stripped flag, or null when it is not log-ish. */
    private static String normaliseLog(String path) {
        // For example, "stripped_oak_log" gives "stripped:oak" and "oak_wood" gives "plain:oak".
        // Log and wood of one species match, but stripped never joins unstripped.
        boolean stripped = path.startsWith(STRIPPED_PREFIX);
        String core = stripped ? path.substring(STRIPPED_PREFIX.length()) : path;
        String species;
        if (core.endsWith("_log")) {
            species = core.substring(0, core.length() - "_log".length());
        } else if (core.endsWith("_wood")) {
            species = core.substring(0, core.length() - "_wood".length());
        } else if (core.endsWith("_stem")) {
            species = core.substring(0, core.length() - "_stem".length());
        } else if (core.endsWith("_hyphae")) {
            species = core.substring(0, core.length() - "_hyphae".length());
        } else {
            return null;
        }
        // A bare suffix such as "_log" has no species and is not log-ish.
        if (species.isEmpty()) return null;
        return (stripped ? "stripped:" : "plain:") + species;
    }

    /** Whether the block's path contains "stripped". */
    public static boolean isStripped(Block block) {
        String id = idOf(block);
        // With no id, indexOf gives -1, so the path is "" and the answer is false. Unlike
        // normaliseLog, "stripped" may appear anywhere in the path.
        String path = id.substring(id.indexOf(':') + 1);
        return path.contains("stripped");
    }

    /** Whether both blocks share any configured membership group. */
    private boolean inExtraGroup(String idA, String idB) {
        for (List<String> group : extraGroups) {
            // A group with fewer than two entries cannot pair two different blocks.
            if (group == null || group.size() < 2) continue;
            boolean hasA = false;
            boolean hasB = false;
            for (String entry : group) {
                if (entry == null) continue;
                // Entries must be full namespaced ids; a bare path never matches here.
                String id = entry.trim().toLowerCase(Locale.ROOT);
                hasA |= id.equals(idA);
                hasB |= id.equals(idB);
            }
            if (hasA && hasB) return true;
        }
        return false;
    }

    private static boolean sameOre(String pathA, String pathB) {
        // For example, "deepslate_iron_ore" and "iron_ore" both reduce to "iron_ore" and match.
        String baseA = stripOrePrefix(pathA);
        String baseB = stripOrePrefix(pathB);
        // Only ores match: the shared base must be "ore" or end in "_ore".
        return baseA.equals(baseB) && (baseA.endsWith("_ore") || baseA.equals("ore"));
    }

    private static String stripOrePrefix(String path) {
        for (String prefix : ORE_PREFIXES) {
            // The length check keeps a path that is only a prefix, such as "deepslate_", from
            // reducing to "".
            if (path.startsWith(prefix) && path.length() > prefix.length()) {
                return path.substring(prefix.length());
            }
        }
        return path;
    }

    private static String idOf(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        return id == null ? "" : id.toString();
    }
}
