// Stand-in for Minecraft's RenderType (the host's, not the mod's): a named render setup geometry is submitted under.
package net.minecraft.client.renderer.rendertype;

public class RenderType {
    private final String name;
    private final RenderSetup setup;

    private RenderType(String name, RenderSetup setup) {
        this.name = name;
        this.setup = setup;
    }

    public static RenderType create(String name, RenderSetup setup) {
        return new RenderType(name, setup);
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name + " " + setup.pipeline();
    }
}
