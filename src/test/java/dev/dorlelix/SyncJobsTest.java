/*
 * Checks that rules and shapes cross between client and server on each loader's networking, inside
 * one Play session. A rule changed by command must show in the client's preview cap, a client that
 * moves to a server without the mod must show a notice, and shapes drawn on the client must land
 * in the server's player shapes file under the player's name.
 */
package dev.dorlelix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

// Rules and shapes travelling between the server and the client, through each loader's networking.
class SyncJobsTest {

    @TempDir
    Path dir;

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "forge", "neoforge"})
    void theClientAdoptsChangedRulesAndNoticesAServerWithoutTheMod(String loader) {
        Play play = Play.open(loader, dir);
        play.run("fill 0 60 0 4 62 4 stone");
        play.run(Play.AIM);
        // The preview is capped by the rules the client holds, so it shows whether the change arrived.
        play.run("/dorlelix rule maxBlocks 5", "tick");
        assertTrue(play.run("frame " + dir.resolve("a.png")).contains("5 blocks"));
        // The notice is read only after 120 ticks on the server without the mod.
        play.run("server vanilla", "tick 120");
        assertTrue(play.run("frame " + dir.resolve("b.png")).contains("Server does not have DorleLix"));
    }

    @Test
    void drawnShapesReachTheServersPlayerShapesFile() {
        Play play = Play.open("fabric", dir, "{\"customShapes\":[{\"name\":\"Arch\",\"blocks\":[\"1,0,0\"]}]}");
        // One tick lets the client send its drawn shapes before the server's file is read.
        play.run("tick");
        String stored = play.file("dorlelix-player-shapes.json");
        assertTrue(stored.contains("\"player\": \"Player\"") && stored.contains("\"name\": \"Arch\""), stored);
    }
}
