// Stand-in for Fabric API's KeyMappingHelper: adds a mod's key mappings to the game's controls.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> KEYS = new ArrayList<>();

    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping key) {
        // Only the same object counts as a duplicate; Fabric also refuses a second key with an
        // equal name.
        if (KEYS.contains(key)) throw new IllegalArgumentException("Key mapping registered twice: " + key);
        KEYS.add(key);
        return key;
    }

    /** The keys registered so far (read by the host's game options). */
    public static List<KeyMapping> registered() { return Collections.unmodifiableList(KEYS); }
}
