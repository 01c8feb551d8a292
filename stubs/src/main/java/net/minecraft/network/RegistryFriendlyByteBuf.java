// Stand-in for Minecraft's RegistryFriendlyByteBuf (the host's, not the mod's): a byte buffer that also knows the registries.
package net.minecraft.network;

import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final RegistryAccess registryAccess;

    /**
     * Always starts with an empty buffer, while Minecraft's wraps a ByteBuf it is given.
     */
    public RegistryFriendlyByteBuf(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
