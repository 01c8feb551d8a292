// Stand-in for Minecraft's KeyMapping (the host's, not the mod's): a named key binding with its held state
// and the presses not yet consumed.
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int defaultKey, Category category) {
        this.name = name;
        ALL.put(name, this);
    }

    public String getName() {
        return name;
    }

    public boolean isDown() {
        return down;
    }

    /** Pressing counts a click; releasing only lifts the key. */
    public void setDown(boolean down) {
        // Minecraft's setDown only sets the held state; presses are counted elsewhere.
        if (down && !this.down) {
            clickCount++;
        }
        this.down = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** Lifts every key, as the game does when a screen opens. */
    public static void releaseAll() {
        // Pending clicks survive here; Minecraft's releaseAll also clears them.
        for (KeyMapping key : ALL.values()) {
            key.down = false;
        }
    }

    public record Category(Identifier id) {
        public static final Category MOVEMENT = new Category(Identifier.withDefaultNamespace("movement"));
    }
}
