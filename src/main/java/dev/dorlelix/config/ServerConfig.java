/*
 * Holds the server rules for area mining: block and distance limits, shape lengths, match modes,
 * tool and drop rules, hunger cost with per-tool factors, enchantment settings, and the block,
 * tool and shape filters with shared custom shapes. sanitise() normalises the fields after loading
 * by clamping numbers, turning NaN into 0, replacing null lists with defaults and forcing mode
 * strings to known values. The query methods below read these fields afterwards; filtersOut()
 * matches the lowercase mode strings exactly and walks lists that sanitise() has made non-null.
 */
package dev.dorlelix.config;

import dev.dorlelix.shape.CustomShape;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ServerConfig {
    public int maxBlocks = 64;
    public int maxShapeBlocks = 256;
    public int maxDistance = 64;
    public int tunnel1x1Length = 16;
    public int tunnel3x3Length = 10;
    /** Number of steps the staircase shape carves. */
    public int staircaseLength = 16;
    /** Smallest allowed size step. */
    public int minSizeStep = -1;
    /** Largest allowed size step. */
    public int maxSizeStep = 2;
    /** Tunnel anchor: "floor" or "center". */
    public String tunnelAnchor = "floor";
    /** How vein mining matches blocks; see {@link MatchMode}. */
    public String veinMatchMode = "grouped";
    /** How shape mining matches blocks; see {@link MatchMode}. */
    public String geometryMatchMode = "grouped";
    public boolean veinIncludeDiagonals = true;

    public boolean requireCorrectTool = true;
    public boolean requireToolInHand = false;
    public boolean preventToolBreak = true;
    public int keepDurability = 1;
    public boolean allowInCreative = true;

    public boolean dropAtPlayer = true;
    /** Only takes effect when {@link #dropAtPlayer} is off. */
    public boolean dropAtOrigin = false;
    public boolean stripLogs = true;

    public boolean hungerCost = true;
    public double hungerPerBlock = 0.05;

    /** Tool hunger mode: "off", "standard" or "custom". */
    public String toolHungerMode = "off";
    /** Factor per tool id applied to the base hunger cost. */
    public Map<String, Double> toolHungerFactors = defaultToolHungerFactors();

    public boolean scaleBreakTime = false;
    public double breakTimePerBlock = 0.1;
    public double breakSecondsPerBlock = 0.05;

    public boolean enchantRequired = false;
    /** Enchantment display name, at most 32 characters. */
    public String enchantName = "Deep Harvest";
    /** Item ids or globs the enchantment applies to. */
    public List<String> enchantItems = defaultEnchantItems();
    public boolean enchantInTable = true;
    public boolean enchantFromVillagers = true;
    public boolean enchantInLoot = true;
    /** Percent per enchantment level I-III, each within 1..100. */
    public List<Integer> enchantLevelPercent = new ArrayList<>(List.of(50, 75, 100));

    public static final int ENCHANT_MAX_LEVEL = 3;

    public static List<String> defaultEnchantItems() {
        return new ArrayList<>(List.of("*_pickaxe", "*_axe", "*_shovel", "*_hoe"));
    }

    /**
     * Returns a new LinkedHashMap on each call, so every config gets its own mutable map and the
     * defaults keep their insertion order.
     */
    public static Map<String, Double> defaultToolHungerFactors() {
        Map<String, Double> map = new LinkedHashMap<>();
        map.put("minecraft:wooden_pickaxe", 1.5);
        map.put("minecraft:netherite_pickaxe", 0.5);
        return map;
    }

    /** Block filter mode: "blacklist", "whitelist" or "none". */
    public String blockFilterMode = "blacklist";
    public List<String> blockBlacklist = defaultBlacklist();
    public List<String> blockWhitelist = new ArrayList<>();

    /** Which tools qualify: any, listed ones only, or any except listed. */
    public String toolFilterMode = "none";
    public List<String> toolBlacklist = new ArrayList<>();
    public List<String> toolWhitelist = new ArrayList<>();

    /** Shape filter mode; null on an older config becomes "blacklist" if any shapes are disabled, else "none". */
    public String shapeFilterMode = null;
    public List<String> disabledShapes = new ArrayList<>();
    public List<String> shapeWhitelist = new ArrayList<>();

    public boolean allowPlayerShapes = true;

    /** Custom shapes shared with all players. */
    public List<CustomShape> sharedShapes = new ArrayList<>();

    public static final int MAX_SHARED_SHAPES = 32;

    /** Extra block groups; each inner list is one group of block ids. */
    public List<List<String>> extraBlockGroups = new ArrayList<>();

    public static List<String> defaultBlacklist() {
        return new ArrayList<>(List.of(
                "minecraft:spawner",
                "minecraft:bedrock",
                "minecraft:reinforced_deepslate",
                "minecraft:barrier",
                "minecraft:command_block",
                "minecraft:chain_command_block",
                "minecraft:repeating_command_block",
                "minecraft:structure_block",
                "minecraft:jigsaw",
                "minecraft:end_portal_frame"
        ));
    }

    public void sanitise() {
        maxBlocks = clamp(maxBlocks, 1, 4096);
        maxShapeBlocks = clamp(maxShapeBlocks, 1, 4096);
        maxDistance = clamp(maxDistance, 1, 256);
        tunnel1x1Length = clamp(tunnel1x1Length, 1, 128);
        tunnel3x3Length = clamp(tunnel3x3Length, 1, 128);
        staircaseLength = clamp(staircaseLength, 1, 128);
        keepDurability = clamp(keepDurability, 1, 1000);
        // NaN is checked first because Math.max and Math.min pass NaN through, so clamping alone
        // would keep it.
        hungerPerBlock = Double.isNaN(hungerPerBlock) ? 0.0 : Math.max(0.0, Math.min(20.0, hungerPerBlock));
        breakTimePerBlock = Double.isNaN(breakTimePerBlock) ? 0.0 : Math.max(0.0, Math.min(10.0, breakTimePerBlock));
        breakSecondsPerBlock = Double.isNaN(breakSecondsPerBlock) ? 0.0 : Math.max(0.0, Math.min(5.0, breakSecondsPerBlock));
        // Any case of "standard" or "custom" is kept and lowercased; null or any other value
        // becomes "off".
        if (toolHungerMode == null || (!toolHungerMode.equalsIgnoreCase("standard") && !toolHungerMode.equalsIgnoreCase("custom"))) {
            toolHungerMode = "off";
        } else {
            toolHungerMode = toolHungerMode.toLowerCase(Locale.ROOT);
        }
        if (toolHungerFactors == null) {
            toolHungerFactors = new LinkedHashMap<>();
        }
        // Entries with a null or blank id, or a null or NaN factor, are dropped. The rest are
        // clamped to 0..10, so an infinite factor becomes 10.
        toolHungerFactors.entrySet().removeIf(e -> e.getKey() == null || e.getKey().isBlank()
                || e.getValue() == null || e.getValue().isNaN());
        toolHungerFactors.replaceAll((k, v) -> Math.max(0.0, Math.min(10.0, v)));
        if (enchantName == null || enchantName.isBlank()) {
            enchantName = "Deep Harvest";
        }
        // The name is stripped before the 32-character cut, so outer spaces do not use up the
        // limit.
        enchantName = enchantName.strip();
        if (enchantName.length() > 32) {
            enchantName = enchantName.substring(0, 32);
        }
        if (enchantItems == null) {
            enchantItems = defaultEnchantItems();
        }
        // One percent per level: missing entries fall back to a share proportional to the level.
        List<Integer> percents = new ArrayList<>();
        // Builds exactly three levels and drops extra entries. A missing or null entry becomes
        // round(100 * level / 3): [40] becomes [40, 67, 100], and a null list gives [33, 67, 100].
        // Every value is then clamped to 1..100.
        for (int i = 0; i < ENCHANT_MAX_LEVEL; i++) {
            Integer value = enchantLevelPercent != null && i < enchantLevelPercent.size()
                    ? enchantLevelPercent.get(i) : null;
            percents.add(clamp(value != null ? value
                    : (int) Math.round(100.0 * (i + 1) / ENCHANT_MAX_LEVEL), 1, 100));
        }
        enchantLevelPercent = percents;
        // Any case of "whitelist" or "none" is kept as written; everything else becomes
        // "blacklist".
        if (blockFilterMode == null || (!blockFilterMode.equalsIgnoreCase("whitelist")
                && !blockFilterMode.equalsIgnoreCase("none"))) {
            blockFilterMode = "blacklist";
        }
        if (blockBlacklist == null) {
            blockBlacklist = defaultBlacklist();
        }
        if (blockWhitelist == null) {
            blockWhitelist = new ArrayList<>();
        }
        if (toolFilterMode == null
                || (!toolFilterMode.equalsIgnoreCase("whitelist") && !toolFilterMode.equalsIgnoreCase("blacklist"))) {
            toolFilterMode = "none";
        } else {
            toolFilterMode = toolFilterMode.toLowerCase(Locale.ROOT);
        }
        if (toolBlacklist == null) {
            toolBlacklist = new ArrayList<>();
        }
        if (toolWhitelist == null) {
            toolWhitelist = new ArrayList<>();
        }
        if (disabledShapes == null) {
            disabledShapes = new ArrayList<>();
        }
        if (shapeWhitelist == null) {
            shapeWhitelist = new ArrayList<>();
        }
        // A missing mode is chosen from the data; otherwise any case of "whitelist" or "blacklist"
        // is lowercased and anything else becomes "none".
        if (shapeFilterMode == null) {
            // Older configs without a mode: use the blacklist if they disabled any shapes.
            shapeFilterMode = disabledShapes.isEmpty() ? "none" : "blacklist";
        } else if (!shapeFilterMode.equalsIgnoreCase("whitelist")
                && !shapeFilterMode.equalsIgnoreCase("blacklist")) {
            shapeFilterMode = "none";
        } else {
            shapeFilterMode = shapeFilterMode.toLowerCase(Locale.ROOT);
        }
        if (extraBlockGroups == null) {
            extraBlockGroups = new ArrayList<>();
        }
        sharedShapes = cleanShapes(sharedShapes, MAX_SHARED_SHAPES);
        // Any case of "center" is kept as written, and anchorToFloor() compares ignoring case.
        if (!"center".equalsIgnoreCase(tunnelAnchor)) {
            tunnelAnchor = "floor";
        }
        // The minimum is kept within -4..0 and the maximum within 0..8, so minSizeStep <= 0 <=
        // maxSizeStep always holds and clampSizeStep() always has a valid range that includes 0.
        minSizeStep = clamp(minSizeStep, -4, 0);
        maxSizeStep = clamp(maxSizeStep, 0, 8);
    }

    /** Drops null and duplicate-named entries, names blank ones and caps the list. */
    public static List<CustomShape> cleanShapes(List<CustomShape> shapes, int limit) {
        // Returns a new list and never null. The shapes it keeps are the input objects, renamed in
        // place.
        List<CustomShape> out = new ArrayList<>();
        if (shapes == null) {
            return out;
        }
        for (CustomShape shape : shapes) {
            // Once limit shapes are kept, the rest are skipped; with limit 2 and three distinct
            // shapes, the third is dropped.
            if (shape == null || out.size() >= limit) {
                continue;
            }
            String name = CustomShape.cleanName(shape.name);
            if (name.isEmpty()) {
                // The number is one more than the count already kept, so the second kept shape
                // with a blank name becomes "Shape 2".
                name = "Shape " + (out.size() + 1);
            }
            // The name and cells are rewritten even on a shape that is then dropped as a
            // duplicate.
            shape.name = name;
            // Re-apply the cells through setCells.
            shape.setCells(shape.cells());
            boolean duplicate = false;
            for (CustomShape kept : out) {
                if (CustomShape.sameName(kept.name, name)) {
                    duplicate = true;
                    break;
                }
            }
            // The first shape with a given name wins; later ones matched by sameName are dropped.
            if (!duplicate) {
                out.add(shape);
            }
        }
        return out;
    }

    /** The shared shape with this name, or null. */
    public CustomShape findShared(String name) {
        // Linear search in list order; the first match by sameName wins.
        for (CustomShape shape : sharedShapes) {
            if (CustomShape.sameName(shape.name, name)) {
                return shape;
            }
        }
        return null;
    }

    public boolean filtersOut(String key) {
        // Whitelist blocks every shape not listed, blacklist blocks only the listed ones, and any
        // other mode blocks nothing.
        if ("whitelist".equals(shapeFilterMode)) {
            return !listed(shapeWhitelist, key);
        }
        if ("blacklist".equals(shapeFilterMode)) {
            return listed(disabledShapes, key);
        }
        return false;
    }

    /**
     * Ignores case and trims each list entry but not the key; null entries are skipped.
     */
    public static boolean listed(List<String> list, String key) {
        for (String id : list) {
            if (id != null && key.equalsIgnoreCase(id.trim())) {
                return true;
            }
        }
        return false;
    }

    public boolean dropsAtOrigin() {
        // dropAtPlayer takes precedence, so the origin is used only when it is off.
        return dropAtOrigin && !dropAtPlayer;
    }

    public boolean anchorToFloor() {
        return !"center".equalsIgnoreCase(tunnelAnchor);
    }

    /** Clamps to {@code minSizeStep}..{@code maxSizeStep}. */
    public int clampSizeStep(int step) {
        return Math.max(minSizeStep, Math.min(maxSizeStep, step));
    }

    public MatchMode veinMatch() {
        // Passes GROUPED as the fallback to MatchMode.parse.
        return MatchMode.parse(veinMatchMode, MatchMode.GROUPED);
    }

    public MatchMode geometryMatch() {
        return MatchMode.parse(geometryMatchMode, MatchMode.GROUPED);
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
