// Stand-in for Minecraft's Camera (the host's, not the mod's): the first-person camera at the player's eyes.
package net.minecraft.client;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

public class Camera {
    /**
     * Eye position only; Minecraft's camera may sit third-person.
     */
    public Vec3 position() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return Vec3.ZERO;
        }
        return player.getEyePosition();
    }
}
