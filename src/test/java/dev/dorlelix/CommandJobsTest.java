/*
 * Runs /dorlelix commands in one game and reads their replies and dorlelix-server.json. One case
 * checks that accepted edits appear both in the file and in /dorlelix info. The other takes a
 * snapshot of the file first and compares it after a series of refusals.
 */
package dev.dorlelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// /dorlelix: edits are answered and saved in dorlelix-server.json; refusals save nothing.
class CommandJobsTest {

    @TempDir
    Path dir;

    @Test
    void rulesAndListsAreSetAndSaved() {
        Play play = Play.open("forge", dir);
        // The reply and the saved file are checked separately, so a change that is answered but
        // not saved still fails.
        assertTrue(play.run("/dorlelix rule maxBlocks 32").contains("DorleLix: maxBlocks set to 32"));
        assertEquals(32, play.rules().get("maxBlocks").getAsInt());
        assertTrue(play.run("/dorlelix blacklist add \"minecraft:dirt\"").contains("Added 'minecraft:dirt' to blacklist"));
        play.run("/dorlelix toolhunger set 2 minecraft:iron_pickaxe");
        JsonArray blacklist = play.rules().getAsJsonArray("blockBlacklist");
        assertTrue(blacklist.contains(new JsonPrimitive("minecraft:dirt")));
        assertEquals(2.0, play.rules().getAsJsonObject("toolHungerFactors").get("minecraft:iron_pickaxe").getAsDouble());
        // info reads back the limit set above.
        assertTrue(play.run("/dorlelix info").contains("max blocks (vein): 32"));
    }

    @Test
    void refusalsAreAnsweredAndSaveNothing() {
        Play play = Play.open("neoforge", dir);
        // A snapshot taken before any refusal, compared as exact text at the end.
        String saved = play.file("dorlelix-server.json");
        assertTrue(play.run("/dorlelix rule maxBlox 5").contains("DorleLix: unknown rule 'maxBlox'."));
        assertTrue(play.run("/dorlelix rule maxBlocks five").contains("DorleLix: maxBlocks is a whole number."));
        // Sent from the console, a player-only subcommand is refused with this reply.
        assertTrue(play.run("console /dorlelix config").contains("'/dorlelix config' must be executed by a player"));
        // Below game master (level 2) the editing commands are not there at all.
        play.run("op 1");
        // At op level 1 no "set to" reply appears, and the final comparison shows the file was not
        // touched.
        assertFalse(play.run("/dorlelix rule maxBlocks 9").contains("set to"));
        assertEquals(saved, play.file("dorlelix-server.json"));
    }
}
