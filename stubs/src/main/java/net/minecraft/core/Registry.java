// Stand-in for Minecraft's Registry (the host's, not the mod's): values registered under ids.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    Identifier getKey(T value);

    Set<Identifier> keySet();

    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    /** The value under this id, or null (the default value for a defaulted registry). */
    T getValue(Identifier id);
}
