/*
 * Checks the rules file as read from disk. sanitise pulls every number into its range, drops NaN
 * and null values, resets unknown mode strings and null lists to defaults, and fills the
 * enchantment settings. cleanShapes trims names and removes repeats from a shape list up to a cap.
 * Each test sets public fields directly, as a JSON load would, calls sanitise or cleanShapes, and
 * compares the result field by field.
 */
package dev.dorlelix.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorlelix.shape.CustomShape;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

// The rules file as loaded from disk: sanitise brings every value into range, cleanShapes tidies shape lists.
class ServerConfigTest {

    @Test
    void sanitiseClampsNumbersAndDropsNaN() {
        ServerConfig c = new ServerConfig();
        c.maxBlocks = 0;
        c.maxShapeBlocks = 99999;
        c.maxDistance = 1000;
        c.keepDurability = -3;
        c.hungerPerBlock = Double.NaN;
        c.breakTimePerBlock = 50;
        c.breakSecondsPerBlock = -1;
        c.minSizeStep = 3;
        c.maxSizeStep = -2;
        Map<String, Double> factors = new LinkedHashMap<>();
        factors.put("minecraft:stone_pickaxe", Double.NaN);
        factors.put("minecraft:iron_pickaxe", null);
        factors.put(" ", 2.0);
        factors.put("*_axe", 99.0);
        factors.put("minecraft:golden_hoe", -1.0);
        c.toolHungerFactors = factors;
        c.sanitise();
        // Each value moves to its nearest bound: maxBlocks up to 1, maxShapeBlocks down to 4096,
        // maxDistance down to 256, keepDurability up to 1, NaN hunger to 0, breakTimePerBlock down
        // to 10 and breakSecondsPerBlock up to 0.
        assertEquals(1, c.maxBlocks);
        assertEquals(4096, c.maxShapeBlocks);
        assertEquals(256, c.maxDistance);
        assertEquals(1, c.keepDurability);
        assertEquals(0.0, c.hungerPerBlock);
        assertEquals(10.0, c.breakTimePerBlock);
        assertEquals(0.0, c.breakSecondsPerBlock);
        // The size step range always holds step 0.
        assertEquals(0, c.minSizeStep);
        assertEquals(0, c.maxSizeStep);
        // Entries with NaN or null values and the blank key are dropped, 99 is capped at 10 and -1
        // is raised to 0. Map equality ignores the order of the kept entries.
        assertEquals(Map.of("*_axe", 10.0, "minecraft:golden_hoe", 0.0), c.toolHungerFactors);
    }

    @Test
    void sanitiseLowerCasesKnownModesAndResetsOthers() {
        ServerConfig known = new ServerConfig();
        known.toolHungerMode = "CUSTOM";
        known.toolFilterMode = "WhiteList";
        known.shapeFilterMode = "BLACKLIST";
        known.tunnelAnchor = "Center";
        known.sanitise();
        // Known modes are only lower-cased. The anchor Center is kept and does not anchor to the
        // floor.
        assertEquals("custom", known.toolHungerMode);
        assertEquals("whitelist", known.toolFilterMode);
        assertEquals("blacklist", known.shapeFilterMode);
        assertFalse(known.anchorToFloor());

        ServerConfig unknown = new ServerConfig();
        unknown.toolHungerMode = "fast";
        unknown.toolFilterMode = null;
        unknown.blockFilterMode = "greylist";
        unknown.shapeFilterMode = "some";
        unknown.tunnelAnchor = null;
        unknown.blockBlacklist = null;
        unknown.sanitise();
        // Unknown or null values fall back to defaults: hunger off, tool filter none, block filter
        // blacklist, shape filter none, anchor floor. A null block blacklist becomes a new default
        // list.
        assertEquals("off", unknown.toolHungerMode);
        assertEquals("none", unknown.toolFilterMode);
        assertEquals("blacklist", unknown.blockFilterMode);
        assertEquals("none", unknown.shapeFilterMode);
        assertEquals("floor", unknown.tunnelAnchor);
        assertEquals(ServerConfig.defaultBlacklist(), unknown.blockBlacklist);
    }

    @Test
    void olderConfigWithoutShapeModeBlacklistsOnlyWhenShapesWereDisabled() {
        ServerConfig none = new ServerConfig();
        none.sanitise();
        // With no disabled shapes, a file without a shape filter mode stays at none.
        assertEquals("none", none.shapeFilterMode);

        ServerConfig old = new ServerConfig();
        old.disabledShapes = new ArrayList<>(List.of(" CUBE_3x3x3 "));
        old.sanitise();
        // A non-empty disabledShapes turns a missing mode into blacklist, so shapes disabled in an
        // older file stay disabled.
        assertEquals("blacklist", old.shapeFilterMode);
        // Listed entries are trimmed and compared ignoring case.
        assertTrue(old.filtersOut("cube_3x3x3"));
        assertFalse(old.filtersOut("plane_3x3"));
    }

    @Test
    void sanitiseFillsTheEnchantmentSettings() {
        ServerConfig blank = new ServerConfig();
        blank.enchantName = "   ";
        blank.enchantItems = null;
        blank.enchantLevelPercent = new ArrayList<>(Arrays.asList(0, null));
        blank.sanitise();
        // A blank name takes the default, null items take the default list and a 0 percent rises
        // to 1.
        assertEquals("Deep Harvest", blank.enchantName);
        assertEquals(ServerConfig.defaultEnchantItems(), blank.enchantItems);
        // A missing level gets its share of 100: 67 for level II, 100 for level III.
        assertEquals(List.of(1, 67, 100), blank.enchantLevelPercent);

        ServerConfig longer = new ServerConfig();
        longer.enchantName = "  " + "x".repeat(40);
        longer.enchantLevelPercent = new ArrayList<>(List.of(10, 500, 20, 30));
        longer.sanitise();
        // The name is trimmed and then cut to 32 characters. The list is cut to three levels and
        // 500 capped at 100.
        assertEquals("x".repeat(32), longer.enchantName);
        assertEquals(List.of(10, 100, 20), longer.enchantLevelPercent);
    }

    @Test
    void cleanShapesNamesDropsDuplicatesAndCaps() {
        // Filled the way a JSON load would fill it, with a name and block strings but no cells.
        CustomShape gsonBuilt = new CustomShape();
        gsonBuilt.name = "  Arch§x ";
        gsonBuilt.blocks = new ArrayList<>(List.of("1,0,0"));
        List<CustomShape> in = new ArrayList<>();
        in.add(null);
        in.add(gsonBuilt);
        in.add(named(""));
        in.add(named("ARCH x"));
        in.add(named("shape 2"));
        in.add(named("Late"));
        in.add(named("Over the cap"));
        List<CustomShape> out = ServerConfig.cleanShapes(in, 3);
        // The null entry is skipped. The first name comes out as Arch x, the blank shape and the
        // case-insensitive repeat of Arch x are not kept, and nothing past the third kept shape
        // gets in.
        assertEquals(List.of("Arch x", "Shape 2", "Late"), out.stream().map(s -> s.name).toList());
        // Cells are re-applied, so the stored strings gain the origin cell.
        assertEquals(List.of("0,0,0", "1,0,0"), out.get(0).blocks);
        // A null list gives an empty list rather than null.
        assertTrue(ServerConfig.cleanShapes(null, 3).isEmpty());
    }

    private static CustomShape named(String name) {
        CustomShape shape = new CustomShape();
        shape.name = name;
        return shape;
    }
}
