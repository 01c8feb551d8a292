// Stand-in for Minecraft's DeltaTracker (the host's, not the mod's): frame timing handed to HUD layers (unused by the mod).
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = partial -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
