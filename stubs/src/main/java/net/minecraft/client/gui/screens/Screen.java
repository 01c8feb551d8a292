// Stand-in for Minecraft's Screen (the host's, not the mod's): a full-window GUI with its widgets;
// mouse and key input go to the widget under the pointer or the focused one.
// Kept minimal on purpose: subclasses declare many private and static helpers of their own.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    private final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focusedChild;
    private boolean draggingChild;
    protected Font font;
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Sizes the screen to the window and (re)builds its widgets. */
    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        this.font = Minecraft.getInstance().font;
        children.clear();
        focusedChild = null;
        init();
    }

    protected void init() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    protected <T extends GuiEventListener> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public void setFocused(GuiEventListener child) {
        if (focusedChild != null && focusedChild != child) {
            focusedChild.setFocused(false);
        }
        focusedChild = child;
        if (child != null) {
            child.setFocused(true);
        }
    }

    public GuiEventListener getFocused() {
        return focusedChild;
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        for (GuiEventListener child : children) {
            if (child.mouseClicked(event, doubled)) {
                setFocused(child);
                draggingChild = event.button() == 0;
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        draggingChild = false;
        return focusedChild != null && focusedChild.mouseReleased(event);
    }

    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return draggingChild && focusedChild != null && focusedChild.mouseDragged(event, dx, dy);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Always false and asks no child, unlike Minecraft, which passes the scroll to the child
        // under the pointer.
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        // Escape does not close the screen and Tab does not move focus here, unlike Minecraft.
        return focusedChild != null && focusedChild.keyPressed(event);
    }

    public boolean charTyped(char c) {
        return focusedChild != null && focusedChild.charTyped(c);
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }
}
