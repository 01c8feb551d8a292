// Stand-in for Minecraft's EditBox (the host's, not the mod's): a one-line text field with a cursor,
// taking typed characters and editing keys while focused.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox implements GuiEventListener {
    private final Font font;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private String value = "";
    private int cursor;
    private int maxLength = 32;
    private boolean focused;
    private boolean editable = true;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        change(text.length() > maxLength ? text.substring(0, maxLength) : text);
        cursor = value.length();
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            change(value.substring(0, length));
            cursor = Math.min(cursor, length);
        }
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    private void change(String text) {
        if (!text.equals(value)) {
            value = text;
            if (responder != null) {
                responder.accept(text);
            }
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        boolean inside = event.x() >= x && event.x() < x + width && event.y() >= y && event.y() < y + height;
        if (inside) {
            // The cursor goes to the character under the pointer.
            cursor = Math.max(0, Math.min(value.length(), (int) Math.round((event.x() - x - 4) / Font.CHAR_WIDTH)));
        }
        return inside;
    }

    @Override
    public boolean charTyped(char c) {
        if (!focused || !editable || c < ' ' || c == 127 || c == '\u00a7' || value.length() >= maxLength) {
            return false;
        }
        change(value.substring(0, cursor) + c + value.substring(cursor));
        cursor++;
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!focused) {
            return false;
        }
        // Only these six keys act here, unlike Minecraft, which also selects with Shift, jumps and
        // deletes words with Ctrl, and handles Ctrl+A, C, V and X with the clipboard.
        switch (event.key()) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (editable && cursor > 0) {
                    cursor--;
                    change(value.substring(0, cursor) + value.substring(cursor + 1));
                }
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (editable && cursor < value.length()) {
                    change(value.substring(0, cursor) + value.substring(cursor + 1));
                }
            }
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** The text (or the hint while empty) and, when focused, the cursor; the box's frame is the screen's. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Minecraft's box draws its own border and background by default and scrolls text longer
        // than the box, but this stub does neither.
        int textX = x + 4;
        int textY = y + (height - 8) / 2;
        graphics.enableScissor(x, y, x + width, y + height);
        if (value.isEmpty() && hint != null && !focused) {
            graphics.text(font, hint, textX, textY, 0xFF707070, false);
        } else {
            graphics.text(font, Component.literal(value), textX, textY, editable ? 0xFFE0E0E0 : 0xFF707070, true);
        }
        if (focused && editable) {
            int cx = textX + font.width(value.substring(0, cursor));
            graphics.fill(cx, textY - 1, cx + 1, textY + 9, 0xFFD0D0D0);
        }
        graphics.disableScissor();
    }
}
