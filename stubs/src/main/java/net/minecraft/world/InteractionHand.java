// Stand-in for Minecraft's InteractionHand (the host's, not the mod's): which hand acts.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
