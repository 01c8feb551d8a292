// Stand-in for Minecraft's SimpleSoundInstance (the host's, not the mod's): a plain sound, e.g. a GUI click.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final SoundEvent sound;
    private final float pitch;
    private final boolean ui;

    private SimpleSoundInstance(SoundEvent sound, float pitch, boolean ui) {
        this.sound = sound;
        this.pitch = pitch;
        this.ui = ui;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        // Keeps no volume, unlike Minecraft, where forUI defaults to 0.25.
        return new SimpleSoundInstance(sound, pitch, true);
    }

    @Override
    public String describe() {
        return sound.location() + (ui ? " (ui" : " (") + ", pitch " + pitch + ")";
    }
}
