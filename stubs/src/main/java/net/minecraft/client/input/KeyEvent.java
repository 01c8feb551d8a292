// Stand-in for Minecraft's KeyEvent (the host's, not the mod's): a key press sent to a screen, as a GLFW key code.
package net.minecraft.client.input;

/**
 * Holds no scancode or modifiers, unlike Minecraft.
 */
public record KeyEvent(int key) {
}
