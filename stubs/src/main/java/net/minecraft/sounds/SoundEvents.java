// Stand-in for Minecraft's SoundEvents (the host's, not the mod's): the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class SoundEvents {
    private static final ResourceKey<Registry<SoundEvent>> REGISTRY = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("sound_event"));

    public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK = register("ui.button.click");

    private SoundEvents() {
    }

    private static Holder.Reference<SoundEvent> register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        // Builds the holder directly, so no sound enters a registry, unlike Minecraft, which
        // registers each sound event.
        return new Holder.Reference<>(ResourceKey.create(REGISTRY, id), new SoundEvent(id));
    }
}
