// Stand-in for Minecraft's MouseHandler (the host's, not the mod's): turns the pointer, its buttons and the wheel
// into screen events, or in the world into hotbar scrolling.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.entity.player.Inventory;
import org.lwjgl.glfw.GLFW;
import standin.LoaderHooks;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int heldButton = -1;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** The pointer moved (GUI units); while a button is held the open screen gets a drag. */
    public void onMove(long window, double x, double y) {
        double dx = x - xpos;
        double dy = y - ypos;
        xpos = x;
        ypos = y;
        Screen screen = minecraft.screen;
        if (screen != null && heldButton >= 0) {
            screen.mouseDragged(new MouseButtonEvent(x, y, heldButton), dx, dy);
        }
    }

    /** A button went down or up at the pointer (GLFW button code and action). */
    public void onButton(long window, int button, int action) {
        Screen screen = minecraft.screen;
        MouseButtonEvent event = new MouseButtonEvent(xpos, ypos, button);
        if (action == GLFW.GLFW_PRESS) {
            heldButton = button;
            if (screen != null) {
                screen.mouseClicked(event, false);
            }
        } else if (action == GLFW.GLFW_RELEASE) {
            heldButton = -1;
            if (screen != null) {
                screen.mouseReleased(event);
            }
        }
    }

    /**
     * The wheel: an open screen gets it at the pointer; in the world the loader's scroll event runs first
     * (Forge/NeoForge) and, unless it consumed the wheel, the hotbar moves one slot per notch.
     */
    public void onScroll(long window, double xOffset, double yOffset) {
        Screen screen = minecraft.screen;
        if (screen != null) {
            screen.mouseScrolled(xpos, ypos, xOffset, yOffset);
            return;
        }
        if (minecraft.player == null || LoaderHooks.scroll(yOffset)) {
            return;
        }
        // Only the sign counts, one slot per event; Minecraft scales by wheel sensitivity,
        // accumulates partial scrolls and lets spectators scroll their menu instead.
        int notches = (int) Math.signum(yOffset);
        if (notches != 0) {
            Inventory inventory = minecraft.player.getInventory();
            inventory.setSelectedSlot(Math.floorMod(inventory.getSelectedSlot() - notches, Inventory.SELECTION_SIZE));
        }
    }
}
