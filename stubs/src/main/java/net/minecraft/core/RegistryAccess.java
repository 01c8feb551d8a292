// Stand-in for Minecraft's RegistryAccess (the host's, not the mod's): the registries a world can look up.
package net.minecraft.core;

import java.util.Map;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key);

    /** A registry access over a fixed map of registries. */
    record ImmutableRegistryAccess(Map<ResourceKey<?>, Registry<?>> registries) implements RegistryAccess {
        @Override
        @SuppressWarnings("unchecked")
        public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            Registry<?> registry = registries.get(key);
            if (registry == null) {
                throw new IllegalStateException("Missing registry: " + key);
            }
            return (Registry<T>) registry;
        }
    }
}
