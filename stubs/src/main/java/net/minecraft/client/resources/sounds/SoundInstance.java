// Stand-in for Minecraft's SoundInstance (the host's, not the mod's): a sound to play.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
    String describe();
}
