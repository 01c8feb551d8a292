// Stand-in for Minecraft's DefaultedRegistry (the host's, not the mod's): a registry answering unknown ids with a default.
package net.minecraft.core;

/**
 * Declares no methods, while Minecraft's adds getDefaultKey.
 */
public interface DefaultedRegistry<T> extends Registry<T> {
}
