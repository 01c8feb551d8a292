// Stand-in for Minecraft's InteractionResult (the host's, not the mod's): the outcome of using an item.
package net.minecraft.world;

public enum InteractionResult {
    /**
     * Minecraft's InteractionResult is an interface with more outcomes, such as CONSUME.
     */
    SUCCESS, PASS, FAIL
}
