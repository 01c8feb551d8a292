/*
 * Drives the mod's config screens by clicks, wheel moves and key presses at fixed GUI coordinates,
 * then checks the saved server and client files. It covers saving on a hosted world versus sending
 * commands to a remote one, the shapes tab settings, drawing and deleting a shared shape, a shared
 * list full at 32, and the picker, rename and tool hunger editors.
 */
package dev.dorlelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The mod's screens, clicked through as a player does (coordinates in the 427x240 GUI).
class ScreenJobsTest {

    /**
     * Both steps recur in several cases, so they are kept in constants.
     */
    private static final String SAVE_AND_APPLY = "click 137 224";
    private static final String SHAPES_TAB = "click 374 34";

    @TempDir
    Path dir;

    /**
     * n separate backspace presses, which clear n characters from the end of the text field being
     * edited.
     */
    private static String[] backspaces(int n) {
        return Collections.nCopies(n, "keypress backspace").toArray(new String[0]);
    }

    @Test
    void theConfigScreenSavesOnAHostedWorldAndSendsCommandsToARemoteOne() {
        Play play = Play.open("forge", dir);
        // Gameplay tab: Prevent Tool Break.
        play.run("modconfig", "click 355 112", SAVE_AND_APPLY);
        // On a hosted world, saving writes the file directly, so the value shows at once.
        assertFalse(play.rules().get("preventToolBreak").getAsBoolean());

        play.run("server remote", "op 2", "/dorlelix config", "click 355 112");
        // On the remote server the same edit goes out as a command, echoed with "> ", and the
        // saved rules then read true.
        String out = play.run(SAVE_AND_APPLY);
        assertTrue(out.contains("> /dorlelix rule preventToolBreak true"), out);
        assertTrue(play.rules().get("preventToolBreak").getAsBoolean());
    }

    @Test
    void theShapesTabSetsTheFilterThePlayerShapesAndTheHiddenOnes() {
        Play play = Play.open("neoforge", dir);
        // Blacklist, player shapes off, then down to the list: tick Layer, hide Column.
        play.run("modconfig", SHAPES_TAB, "click 369 84", "click 370 112", "wheel 200 150 -5",
                "click 393 162", "click 347 190", SAVE_AND_APPLY);
        JsonObject rules = play.rules();
        assertEquals("blacklist", rules.get("shapeFilterMode").getAsString());
        assertFalse(rules.get("allowPlayerShapes").getAsBoolean());
        assertTrue(rules.getAsJsonArray("disabledShapes").contains(new JsonPrimitive("layer")));
        assertTrue(play.client().getAsJsonArray("hiddenShapes").contains(new JsonPrimitive("column")));
    }

    @Test
    void aShapeIsDrawnNamedSharedFoundInTheBrowserAndDeleted() throws IOException {
        Play play = Play.open("fabric", dir);
        // + New, the Plus preset and one corner cell, renamed.
        play.run("modconfig", SHAPES_TAB, "click 370 140", "click 156 138", "click 19 97", "click 103 55", "keypress end");
        // Ten backspaces after moving the cursor to the end clear the old name before Cross is
        // typed.
        play.run(backspaces(10));
        play.run("type Cross", "click 150 223");
        JsonObject shared = play.rules().getAsJsonArray("sharedShapes").get(0).getAsJsonObject();
        assertEquals("Cross", shared.get("name").getAsString());
        // The shared shape is saved with 14 block entries.
        assertEquals(14, shared.getAsJsonArray("blocks").size());

        // Already Made Shapes lists it after the built-ins; View, Edit, Delete twice.
        play.run("click 335 168", "wheel 200 150 -10");
        assertTrue(play.run("screen").contains("Server Shapes"));
        play.run("click 368 192", "click 150 223", "click 212 223", "click 212 223");
        // After the deletion the shared list is empty.
        assertEquals(0, play.rules().getAsJsonArray("sharedShapes").size());

        // With 32 shared shapes, renaming S9 finds no room for the new name, so S9 stays shared.
        Path full = Files.createDirectories(dir.resolve("full"));
        // Writes 32 one-block shared shapes named S1 to S32 into a second folder, before a second
        // game starts there.
        Files.writeString(full.resolve("dorlelix-server.json"), IntStream.rangeClosed(1, 32)
                .mapToObj(i -> "{\"name\": \"S" + i + "\", \"blocks\": [\"0,0,0\"]}")
                .collect(Collectors.joining(",", "{\"sharedShapes\": [", "]}")));
        Play crowded = Play.open("fabric", full);
        crowded.run("modconfig", SHAPES_TAB, "click 335 168", "wheel 200 150 -10", "click 368 64", "click 150 223",
                "click 103 55", "keypress end", "type X", "click 90 223");
        JsonArray kept = crowded.rules().getAsJsonArray("sharedShapes");
        // The list keeps all 32 entries, and index 8 still holds S9 under its old name.
        assertEquals(32, kept.size());
        assertEquals("S9", kept.get(8).getAsJsonObject().get("name").getAsString());
    }

    @Test
    void thePickerTheToolHungerListAndTheRenamePromptEditTheirLists() {
        Play play = Play.open("forge", dir);
        // Filters tab: the block picker, search and add gravel.
        play.run("give iron_pickaxe", "modconfig", "click 131 34", "click 370 140", "type gravel", "click 364 93",
                "click 365 223");
        // Enchant tab: rename.
        play.run("click 212 34", "click 370 140", "keypress end");
        // Twelve backspaces clear the old enchant name before the new one is typed.
        play.run(backspaces(12));
        play.run("type Vein Bane", "click 158 146");
        // Gameplay tab: Tool Hunger to Custom, its list: drop netherite, add the held pickaxe.
        play.run("click 51 34", "wheel 200 150 -14", "click 370 168", "click 370 168", "click 370 196",
                "click 391 92", "click 60 223", "click 365 223", SAVE_AND_APPLY);
        JsonObject rules = play.rules();
        assertTrue(rules.getAsJsonArray("blockBlacklist").contains(new JsonPrimitive("minecraft:gravel")));
        assertEquals("Vein Bane", rules.get("enchantName").getAsString());
        assertEquals("custom", rules.get("toolHungerMode").getAsString());
        // The key order of the saved map is part of the check: the wooden pickaxe first, then the
        // iron pickaxe that was added.
        assertEquals("[minecraft:wooden_pickaxe, minecraft:iron_pickaxe]",
                rules.getAsJsonObject("toolHungerFactors").keySet().toString());
    }
}
