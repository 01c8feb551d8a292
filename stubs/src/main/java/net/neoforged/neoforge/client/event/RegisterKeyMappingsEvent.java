// Stand-in for NeoForge's RegisterKeyMappingsEvent: posted on the mod buses to add key mappings and their categories.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping.Category> categories = new ArrayList<>();
    private final List<KeyMapping> keys = new ArrayList<>();

    public void registerCategory(KeyMapping.Category category) {
        if (categories.contains(category)) throw new IllegalArgumentException("Category registered twice: " + category);
        categories.add(category);
    }

    /** As NeoForge: a key's category must be registered first (or be a vanilla one). */
    public void register(KeyMapping key) {
        // The stub only stores the key and never checks that its category was registered.
        keys.add(key);
    }

    public List<KeyMapping> getKeys() { return keys; }
}
