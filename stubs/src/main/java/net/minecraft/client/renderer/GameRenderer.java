// Stand-in for Minecraft's GameRenderer (the host's, not the mod's): owns the camera and finds what the crosshair hits.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    /** How far the player reaches to blocks. */
    public static final double BLOCK_REACH = 4.5;

    private final Camera mainCamera = new Camera();

    public Camera mainCamera() {
        return mainCamera;
    }

    /** Sets Minecraft.hitResult to the block under the crosshair (a miss when none is in reach). */
    public void pick(float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        // Finds blocks only, at a fixed reach, unlike Minecraft, which also picks entities.
        mc.hitResult = mc.player == null ? null : mc.player.pick(BLOCK_REACH, partialTick, false);
    }
}
