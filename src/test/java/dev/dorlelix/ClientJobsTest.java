/*
 * Plays short games under each loader and checks what the client prints. It covers the preview
 * counts and the vertices drawn for the preview, whether the wheel goes to the hotbar or to the
 * mod, and the HUD text shown while sizing or cycling.
 */
package dev.dorlelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The client's jobs: the shape preview, the mouse wheel and the HUD panel.
class ClientJobsTest {

    @TempDir
    Path dir;

    /**
     * Renders a frame into the temporary folder and returns the report printed for it.
     */
    private String frame(Play play) {
        return play.run("frame " + dir.resolve("frame.png"));
    }

    @Test
    void holdingTheKeyPreviewsTheShapeAndCountsItsBlocks() {
        // The client file is written before the game starts, so the selected shape is plane_3x3.
        Play play = Play.open("forge", dir, "{\"shape\":\"plane_3x3\"}");
        // Stone five blocks wide and three high, so a 3x3 plane at the aimed face finds only
        // stone.
        play.run("fill 0 60 0 4 62 4 stone");
        play.run(Play.AIM);
        String out = frame(play);
        // At step 0 a 3x3 plane gives 9 blocks.
        assertTrue(out.contains("9 blocks"), out);
        // 30 outer faces of four corners each.
        assertTrue(out.contains("preview: 120 vertices in dorlelix_fill"), out);
        // Releasing the key and ticking once empties the preview, so nothing is drawn.
        play.run("key activate up", "tick");
        assertTrue(frame(play).contains("preview: nothing submitted"));
    }

    @Test
    void theWheelCyclesShapesWithSneakAndStepsTheSizeWithout() {
        Play play = Play.open("fabric", dir);
        play.run("fill 0 60 0 4 62 4 stone", "give iron_pickaxe", "pos 2 64 6", "look 2 62 2 up", "tick");
        // Without the key the wheel is the hotbar's.
        assertTrue(play.run("scroll -1").contains("hotbar slot 0 -> 1"));
        // The first scroll 1 brings the hotbar back to slot 0 before the key goes down.
        play.run("scroll 1", "key activate down", "sneak on", "tick");
        assertTrue(play.run("scroll -1").contains("hotbar stays at slot 0"));
        // The long final tick lets the HUD lingers run out with the key up, which is when the
        // client file is saved and so can be read below.
        play.run("tick 4", "sneak off", "scroll 1", "tick 4", "key activate up", "tick 50");
        assertEquals("layer", play.client().get("shape").getAsString());
        // The plain scroll 1 without sneaking raised the size step from 0 to 1.
        assertEquals(1, play.client().get("sizeStep").getAsInt());
    }

    @Test
    void theHudPanelShowsTheSizeAndTheListWhileCycling() {
        Play play = Play.open("neoforge", dir, "{\"shape\":\"plane_3x3\"}");
        play.run("fill 0 60 0 4 62 4 stone");
        play.run(Play.AIM);
        // A plain scroll 1 steps the size from 0 to 1, which sizeLabel shows for a 3x3 plane as
        // 5x5.
        play.run("scroll 1", "tick");
        String sizing = frame(play);
        assertTrue(sizing.contains("Size: 5x5") && sizing.contains("Scroll to change the size"), sizing);
        // With sneak held, scroll -1 moves forward one place in the shape list, and the marker
        // lands on Plane 5x5.
        play.run("sneak on", "tick 4", "scroll -1", "tick");
        String cycling = frame(play);
        assertTrue(cycling.contains(">  Plane 5x5") && cycling.contains("Scroll to pick a shape"), cycling);
    }
}
