// Stand-in for Minecraft's SoundEvent (the host's, not the mod's): a named sound.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/**
 * Holds only the location; Minecraft's record also carries an optional fixed range.
 */
public record SoundEvent(Identifier location) {
}
