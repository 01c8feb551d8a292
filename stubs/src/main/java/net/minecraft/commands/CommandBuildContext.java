// Stand-in for Minecraft's CommandBuildContext (the host's, not the mod's): registry context handed to command registration.
package net.minecraft.commands;

/**
 * Declares no methods, unlike Minecraft's, which offers registry lookups.
 */
public interface CommandBuildContext {
}
