// Stand-in for Forge's FMLEnvironment: the physical side (the host always runs a client).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Forge's field is final and set by the loader.
     */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
