// Stand-in for NeoForge's ModLoadingContext: the mod being constructed.
package net.neoforged.fml;

import java.util.function.Supplier;

public class ModLoadingContext {
    /**
     * One context serves every thread here, whereas NeoForge keeps one per thread.
     */
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private ModContainer activeContainer;

    public static ModLoadingContext get() { return INSTANCE; }

    public ModContainer getActiveContainer() {
        if (activeContainer == null) throw new IllegalStateException("No mod is being constructed");
        return activeContainer;
    }

    public void setActiveContainer(ModContainer container) { this.activeContainer = container; }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        getActiveContainer().registerExtensionPoint(point, extension);
    }
}
