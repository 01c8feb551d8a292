// Stand-in for Minecraft's MouseButtonEvent (the host's, not the mod's): a mouse button at a GUI position (GLFW button code).
package net.minecraft.client.input;

/**
 * Carries no modifier keys, unlike Minecraft.
 */
public record MouseButtonEvent(double x, double y, int button) {
}
