package dev.dorlelix;

import dev.dorlelix.config.DorleLixConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common entry point — no loader-specific code.
 */
public final class DorleLix {

    public static final String MOD_ID = "dorlelix";
    public static final String MOD_NAME = "DorleLix";
    public static final Logger LOG = LoggerFactory.getLogger(MOD_NAME);

    /**
     * LOG is declared above this field on purpose. Static fields initialise in source order, so
     * readVersion can log its warning only if LOG is already set.
     */
    public static final String VERSION = readVersion();

    private DorleLix() {
    }

    public static void init() {
        DorleLixConfig.load();
        LOG.info("{} {} initialised", MOD_NAME, VERSION);
    }

    /**
     * Reads the version from the bundled {@code version.properties}. Falls back
     * to {@code "unknown"} if the file is missing, unreadable, empty or still
     * holds an unexpanded placeholder.
     */
    private static String readVersion() {
        // The relative name resolves against this class's package, so the file is looked up beside
        // DorleLix in dev/dorlelix.
        try (InputStream in = DorleLix.class.getResourceAsStream("version.properties")) {
            if (in != null) {
                var props = new Properties();
                props.load(in);
                var version = props.getProperty("version", "").trim();
                if (!version.isEmpty() && !version.startsWith("$")) {
                    return version;
                }
            }
        } catch (IOException e) {
            LOG.warn("Could not read the DorleLix version", e);
        }
        return "unknown";
    }

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
