// Stand-in for Minecraft's Gui (the host's, not the mod's): the in-game overlay and the window's GUI size;
// it opens and closes screens.
package net.minecraft.client.gui;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    /** The window in GUI units (a 1280x720 window at GUI scale 3). */
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;

    private final Minecraft minecraft;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Opens a screen sized to the window (null closes the open one); opening lifts every held key. */
    public void setScreen(Screen screen) {
        // The old screen gets no removed() call here, unlike Minecraft, which calls it.
        minecraft.screen = screen;
        if (screen != null) {
            KeyMapping.releaseAll();
            screen.init(WIDTH, HEIGHT);
        }
    }
}
