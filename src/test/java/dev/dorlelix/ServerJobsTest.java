/*
 * Plays the mod end to end through one Play session per test, opened on fabric, forge or neoforge
 * in a fresh directory, sometimes with client settings as JSON. Each test sends text commands to
 * run: it builds a small field with fill and set, aims with Play.AIM, then breaks, mines or uses
 * one block. It then checks the count that Play.broken reads from the output, the blocks left
 * behind, the printed lines, the rules and the files written to the directory.
 */
package dev.dorlelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The server's jobs, each played through the host under one loader: breaking one block breaks the shape.
class ServerJobsTest {

    /**
     * JUnit gives each test a new empty directory, so rules and generated files never carry from
     * one test to the next.
     */
    @TempDir
    Path dir;

    @Test
    void veinTakesTheOreWithItsDeepslateFormsOnly() {
        Play play = Play.open("fabric", dir);
        play.run("fill 0 60 0 4 62 4 stone", "set 2 62 2 iron_ore", "set 2 61 2 deepslate_iron_ore",
                "set 3 61 2 iron_ore", "set 1 61 2 gold_ore");
        play.run(Play.AIM);
        // The vein from the iron ore at 2,62,2 takes the deepslate form below it and the iron ore
        // beside that, 3 in all. The gold ore touching the vein and the stone under it both stay.
        assertEquals(3, Play.broken(play.run("break 2 62 2")));
        assertEquals("air", play.block(3, 61, 2));
        assertEquals("minecraft:gold_ore", play.block(1, 61, 2));
        assertEquals("minecraft:stone", play.block(2, 60, 2));
    }

    @Test
    void layerFloodsItsLevelAndColumnGoesDown() {
        Play play = Play.open("forge", dir, "{\"shape\":\"layer\"}");
        play.run("fill 0 60 0 4 62 4 stone");
        play.run(Play.AIM);
        // The layer at y 62 covers the whole 5 by 5 fill, 25 blocks, and leaves the level below
        // whole.
        assertEquals(25, Play.broken(play.run("break 2 62 2")));
        assertEquals("minecraft:stone", play.block(0, 61, 0));
        // Sneak and scroll once: the next shape is the column.
        play.run("sneak on", "scroll -1", "tick 4", "sneak off", "look 2 61 2 up", "tick");
        // The column from 2,61,2 goes down only to the fill's floor at y 60, so it takes 2 blocks,
        // and its neighbours at y 60 stay.
        assertEquals(2, Play.broken(play.run("break 2 61 2")));
        assertEquals("minecraft:stone", play.block(2, 60, 1));
    }

    @Test
    void aPlaneGrownOneStepIsFiveByFive() {
        Play play = Play.open("neoforge", dir, "{\"shape\":\"plane_3x3\",\"sizeStep\":1}");
        play.run("fill -1 60 -1 5 62 5 stone");
        play.run(Play.AIM);
        // Step 1 grows the 3 by 3 plane to 5 by 5 around 2,62,2, spanning x and z 0 to 4. The fill
        // reaches -1 to 5, so the stone ring at -1 marks the edge, and y 61 below is untouched.
        assertEquals(25, Play.broken(play.run("break 2 62 2")));
        assertEquals("air", play.block(0, 62, 0));
        assertEquals("minecraft:stone", play.block(-1, 62, -1));
        assertEquals("minecraft:stone", play.block(2, 61, 2));
    }

    @Test
    void aDrawnShapeBreaksItsCellsAroundTheHitBlock() {
        // Hit from above while facing north: "up" in the drawing is north, "right" is east.
        Play play = Play.open("fabric", dir, "{\"shape\":\"mine:Arch\",\"customShapes\":"
                + "[{\"name\":\"Arch\",\"blocks\":[\"1,0,0\",\"-1,0,0\",\"0,1,0\"]}]}");
        play.run("fill 0 60 0 4 62 4 stone");
        play.run(Play.AIM);
        // The hit block and three drawn cells make 4: east 3,62,2, west 1,62,2 and north 2,62,1.
        // South at 2,62,3 is not drawn, so it stays.
        assertEquals(4, Play.broken(play.run("break 2 62 2")));
        assertEquals("air", play.block(2, 62, 1));
        assertEquals("air", play.block(1, 62, 2));
        assertEquals("minecraft:stone", play.block(2, 62, 3));
    }

    @Test
    void dropsAndExperienceGatherAtThePlayer() {
        Play play = Play.open("forge", dir);
        play.run("fill 0 60 0 4 62 4 stone", "set 2 62 2 diamond_ore", "set 2 61 2 deepslate_diamond_ore",
                "set 3 61 2 diamond_ore");
        play.run(Play.AIM);
        String out = play.run("break 2 62 2");
        // Three diamond ores give 3 diamonds. These, and the experience on the next line, are
        // reported at the same single point rather than at each ore.
        assertTrue(out.contains("3 minecraft:diamond at (2.00, 64.20, 6.00)"), out);
        assertTrue(out.matches("(?s).*experience: \\d+ in orbs at \\(2\\.00, 64\\.20, 6\\.00\\)\\n.*"), out);
    }

    @Test
    void aWornToolStopsTheShapeWithDurabilityKept() {
        Play play = Play.open("neoforge", dir);
        // The pickaxe starts at damage 240 and the row holds ten ores from x 0 to 9.
        play.run("fill 0 60 0 9 60 0 iron_ore", "give iron_pickaxe 240", "pos 0 62 3", "look 0 60 0 up",
                "key activate down", "tick");
        String out = play.run("break 0 60 0");
        // Damage stops at 249, one short of 250, so the shape ends early and the ore at x 9 is
        // left.
        assertTrue(out.contains("damage 240 -> 249 of 250"), out);
        assertEquals("minecraft:iron_ore", play.block(9, 60, 0));
    }

    @Test
    void weakToolsCostMoreHungerUnderTheStandardTable() {
        Play play = Play.open("fabric", dir);
        // The coal row at z 2 across x 0 to 4 makes a vein of five, so breaking the middle one
        // takes four extra blocks.
        play.run("/dorlelix rule toolHungerMode standard", "fill 0 60 0 4 62 4 stone",
                "fill 0 62 2 4 62 2 coal_ore");
        play.run(Play.AIM);
        play.run("give wooden_pickaxe", "tick");
        // Four extra blocks at 0.05 hunger, 1.5 for wood, 4 exhaustion a point: 1.2, plus vanilla's 0.005 a break.
        assertTrue(play.run("break 2 62 2").contains("exhaustion: +1.225"));
    }

    @Test
    void scaledBreakTimeGrowsWithTheShape() {
        Play play = Play.open("forge", dir, "{\"shape\":\"plane_3x3\"}");
        play.run("/dorlelix rule scaleBreakTime true", "fill 0 60 0 4 62 4 stone");
        play.run(Play.AIM);
        // Nine blocks: divided by 1 + 0.1 * 8, plus 0.05 s for each of the 8 extra blocks.
        String out = play.run("mine 2 62 2");
        // The 8 vanilla ticks times 1.8 is 14.4, and 0.4 s adds 8 ticks, about 22.4. The output
        // shows 22 ticks, which at 20 ticks a second is 1.10 s.
        assertTrue(out.contains(": 22 ticks (1.10 s) (vanilla 8 ticks"), out);
    }

    @Test
    void anAxeStripsTheWholeColumnOfLogs() {
        Play play = Play.open("neoforge", dir, "{\"shape\":\"column\"}");
        play.run("fill 2 60 2 2 62 2 oak_log", "give iron_axe", "pos 2 64 6", "look 2 62 2 up",
                "key activate down", "tick");
        // The three logs from y 60 to 62 form the column, so using the axe on the top one strips
        // the bottom one too.
        play.run("use 2 62 2");
        assertEquals("minecraft:stripped_oak_log", play.block(2, 60, 2));
        assertEquals("minecraft:stripped_oak_log", play.block(2, 62, 2));
    }

    @Test
    void deepHarvestIsWrittenLoadedAndScalesTheCap() {
        Play play = Play.open("fabric", dir);
        play.run("/dorlelix rule maxBlocks 4", "/dorlelix rule enchantRequired true");
        // Requiring the enchantment writes its data pack file under dorlelix-generated, and status
        // then lists it.
        assertTrue(Files.exists(dir.resolve("dorlelix-generated/deep_harvest/data/dorlelix/enchantment/deep_harvest.json")));
        assertTrue(play.run("status").contains("enchantments [dorlelix:deep_harvest]"));
        play.run("fill 0 60 0 9 60 0 iron_ore", "give iron_pickaxe", "pos 0 62 3", "look 0 60 0 up",
                "key activate down", "tick");
        // Without the enchantment the cap falls to the hit block alone, although maxBlocks is 4.
        assertEquals(1, Play.broken(play.run("break 0 60 0")));
        // Level I allows 50 % of the four blocks.
        play.run("enchant dorlelix:deep_harvest 1", "look 1 60 0 up", "tick");
        // Half of 4 is 2, so the hit ore and one neighbour go.
        assertEquals(2, Play.broken(play.run("break 1 60 0")));
    }

    @Test
    void configFilesLoadSanitisedAndSaved() throws Exception {
        Files.writeString(dir.resolve("dorlelix-server.json"),
                "{\"maxBlocks\":0,\"toolHungerMode\":\"FAST\",\"hungerPerBlock\":-2}");
        Play play = Play.open("forge", dir);
        // Loading sanitises the file: maxBlocks rises to 1, the unknown mode becomes off and the
        // negative hunger becomes 0.
        assertEquals(1, play.rules().get("maxBlocks").getAsInt());
        assertEquals("off", play.rules().get("toolHungerMode").getAsString());
        assertEquals(0.0, play.rules().get("hungerPerBlock").getAsDouble());
        assertTrue(play.run("/dorlelix info").contains("max blocks (vein): 1"));
        // The client's own settings, such as its shape, are kept next to the server rules.
        assertTrue(play.client().has("shape"));
    }
}
