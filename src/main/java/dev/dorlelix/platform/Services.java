package dev.dorlelix.platform;

import dev.dorlelix.DorleLix;

import java.util.ServiceLoader;

/**
 * Discovers the loader-specific {@link IPlatformHelper} implementation.
 *
 * <p>The loader is detected by probing for its own API classes, and the matching
 * implementation is instantiated reflectively, so {@code common} has no
 * compile-time dependency on the loader modules.
 *
 * <p>If the reflective probe fails we fall back to {@link ServiceLoader}.
 */
public final class Services {

    /**
     * Resolved once, during class initialisation. If no implementation is found, the
     * IllegalStateException escapes the static initialiser, so the first access to Services fails
     * with ExceptionInInitializerError.
     */
    public static final IPlatformHelper PLATFORM = load(IPlatformHelper.class);

    private Services() {
    }

    private static <T> T load(Class<T> clazz) {
        ClassLoader cl = clazz.getClassLoader();

        // Only the platform helper gets the reflective probe; any other service type goes straight
        // to ServiceLoader.
        if (clazz == IPlatformHelper.class) {
            String impl = detectPlatformImpl(cl);
            if (impl != null) {
                try {
                    // Reflective failures, such as a missing class or an inaccessible no-arg
                    // constructor, fall through to ServiceLoader instead of aborting.
                    T instance = clazz.cast(Class.forName(impl, true, cl).getDeclaredConstructor().newInstance());
                    DorleLix.LOG.debug("Loaded {} for service {}", instance, clazz);
                    return instance;
                } catch (ReflectiveOperationException ignored) {
                    // fall through to ServiceLoader
                }
            }
        }

        T loaded = ServiceLoader.load(clazz, cl)
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(
                        "No implementation of " + clazz.getName() + " found. "
                                + "This usually means the jar was built incorrectly."));
        DorleLix.LOG.debug("Loaded {} for service {}", loaded, clazz);
        return loaded;
    }

    /** Names the loader module's implementation by probing its loader-API classes. */
    private static String detectPlatformImpl(ClassLoader cl) {
        // Probes run in this order and the first class found wins. NeoForge is checked before
        // Forge because the two use different ModList packages.
        if (hasClass("net.fabricmc.loader.api.FabricLoader", cl)) {
            return "dev.dorlelix.fabric.FabricPlatformHelper";
        }
        if (hasClass("net.neoforged.fml.ModList", cl)) {
            return "dev.dorlelix.neoforge.NeoForgePlatformHelper";
        }
        if (hasClass("net.minecraftforge.fml.ModList", cl)) {
            return "dev.dorlelix.forge.ForgePlatformHelper";
        }
        return null;
    }

    private static boolean hasClass(String name, ClassLoader cl) {
        try {
            // Passing initialize=false means probing never runs the loader class's static
            // initialisers.
            Class.forName(name, false, cl);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
