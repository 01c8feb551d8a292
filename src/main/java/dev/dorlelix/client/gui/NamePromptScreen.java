/*
 * Shows a modal name prompt over a dimmed backdrop and returns to the parent screen once the
 * player answers. init builds one focused EditBox, and extractRenderState paints the heading,
 * hint, box frame and two hand-drawn buttons, then draws the box last. Clicks are hit-tested
 * against the same rectangles the buttons are drawn in, and Enter and Escape take the same paths
 * as Save and Cancel. A non-empty stripped name reaches onDone before the parent screen is
 * reopened.
 */
package dev.dorlelix.client.gui;

import dev.dorlelix.client.DorleLixClient;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.lwjgl.glfw.GLFW;

/**
 * A small prompt asking for a name. Save or Enter hands the trimmed text on when it is not empty; Cancel or Escape
 * goes back to the parent screen without it.
 */
public final class NamePromptScreen extends Screen {

    /**
     * Width of the text-box frame; the EditBox itself is 2 pixels narrower so it sits inside the
     * 1-pixel border.
     */
    private static final int BOX_W = 240;
    /**
     * Width of each of the two buttons, which sit 4 pixels either side of the screen's centre
     * line.
     */
    private static final int BUTTON_W = 100;

    private final Screen parent;
    private final String heading;
    private final String hint;
    private final String initial;
    private final int maxLength;
    /**
     * Receives the stripped name only when it is non-empty; it is never called on Cancel or
     * Escape.
     */
    private final Consumer<String> onDone;
    private EditBox box;

    public NamePromptScreen(Screen parent, String heading, String hint, String initial, int maxLength,
            Consumer<String> onDone) {
        super(DorleLixConfigScreen.text(heading));
        this.parent = parent;
        this.heading = heading;
        this.hint = hint;
        this.initial = initial;
        this.maxLength = maxLength;
        this.onDone = onDone;
    }

    @Override
    protected void init() {
        // A resize re-runs init against the new size; the typed text must survive it.
        String value = box != null ? box.getValue() : initial;
        // Sits exactly on the black inner fill drawn in extractRenderState: for a 400-wide screen
        // it starts at x 81, is 238 wide, and runs from height/2-9 for 16 pixels.
        box = new EditBox(this.font, (this.width - BOX_W) / 2 + 1, this.height / 2 - 9, BOX_W - 2, 16,
                DorleLixConfigScreen.text(heading));
        box.setMaxLength(maxLength);
        box.setValue(value);
        // The box is drawn by hand at the end of extractRenderState, so it is only registered here
        // for input.
        addWidget(box);
        // Focusing both the screen's child and the box itself lets typing go straight into the box
        // without a click first.
        setFocused(box);
        box.setFocused(true);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * The callback runs first and the parent is opened afterwards, so the parent shows whatever
     * onDone changed; an all-blank entry just goes back without calling it.
     */
    private void save() {
        String name = box.getValue().strip();
        if (!name.isEmpty()) {
            onDone.accept(name);
        }
        DorleLixClient.openScreen(parent);
    }

    private void cancel() {
        DorleLixClient.openScreen(parent);
    }

    private int buttonsY() {
        // Places the button row 8 pixels below the box frame, whose bottom edge is at height/2+8.
        return this.height / 2 + 16;
    }

    /**
     * Returns true only when a button was hit: for a 400-wide screen Save spans x 96 to 195,
     * Cancel 204 to 303, and the 8-pixel gap between them returns false.
     */
    private boolean click(double mx, double my) {
        int y = buttonsY();
        if (my < y || my >= y + 20) {
            return false;
        }
        int save = this.width / 2 - BUTTON_W - 4;
        if (mx >= save && mx < save + BUTTON_W) {
            DorleLixConfigScreen.playClickSound();
            save();
            return true;
        }
        int cancel = this.width / 2 + 4;
        if (mx >= cancel && mx < cancel + BUTTON_W) {
            DorleLixConfigScreen.playClickSound();
            cancel();
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Other buttons, and left clicks off the buttons, go to super so the box can still take
        // focus and cursor clicks.
        if (MouseButtons.normalize(event.button()) == MouseButtons.LEFT && click(event.x(), event.y())) {
            return true;
        }
        return super.mouseClicked(event, doubled);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Checked before super so Escape behaves like Cancel and reopens the parent.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            cancel();
            return true;
        }
        // Both the main and keypad Enter keys submit.
        if (event.key() == GLFW.GLFW_KEY_ENTER || event.key() == GLFW.GLFW_KEY_KP_ENTER) {
            save();
            return true;
        }
        // Every other key reaches the focused box through super.
        return super.keyPressed(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Font font = this.font;
        // Dims whatever is behind the prompt.
        DorleLixConfigScreen.fillRect(graphics, 0, 0, this.width, this.height, 0xD0101014);
        DorleLixConfigScreen.drawCenteredText(graphics, font,
                DorleLixConfigScreen.text(heading).copy().withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD),
                this.width / 2, this.height / 2 - 44, 0xFFFFFFFF);
        DorleLixConfigScreen.drawCenteredText(graphics, font,
                DorleLixConfigScreen.text(hint).copy().withStyle(ChatFormatting.GRAY),
                this.width / 2, this.height / 2 - 28, 0xFFAAAAAA);

        // Border and background of the text box.
        int boxX = (this.width - BOX_W) / 2;
        DorleLixConfigScreen.fillRect(graphics, boxX, this.height / 2 - 10, boxX + BOX_W, this.height / 2 + 8,
                0xFFA0A0A0);
        DorleLixConfigScreen.fillRect(graphics, boxX + 1, this.height / 2 - 9, boxX + BOX_W - 1, this.height / 2 + 7,
                0xFF000000);

        int y = buttonsY();
        int saveX = this.width / 2 - BUTTON_W - 4;
        int cancelX = this.width / 2 + 4;
        // The hover test uses the same rectangle as click, so the highlight matches what a click
        // would hit.
        DorleLixConfigScreen.renderVanillaButton(graphics, font, saveX, y, BUTTON_W, 20, "Save",
                mouseX >= saveX && mouseX < saveX + BUTTON_W && mouseY >= y && mouseY < y + 20,
                true, 0xFF55FF55, 0);
        DorleLixConfigScreen.renderVanillaButton(graphics, font, cancelX, y, BUTTON_W, 20, "Cancel",
                mouseX >= cancelX && mouseX < cancelX + BUTTON_W && mouseY >= y && mouseY < y + 20,
                true, 0xFFFFFFFF, 0);
        // Drawn last so the text and cursor sit on top of the black fill painted just above.
        box.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
