// Stand-in for Minecraft's SoundManager (the host's, not the mod's): no audio here; it keeps what was played.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

/**
 * Only records each sound's description for takePlayed, while Minecraft's SoundManager actually
 * plays the audio.
 */
public class SoundManager {
    private final List<String> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound.describe());
    }

    /** The sounds played since the last call. */
    public List<String> takePlayed() {
        List<String> out = new ArrayList<>(played);
        played.clear();
        return out;
    }
}
