/*
 * Shows an editor for a map of item id to hunger factor and changes that map in place. Each row is
 * drawn in the map's key order, with a stepper for the factor and a remove button. The footer is
 * built again by footer() on every click and every frame, so click() and renderScreen() use the
 * same button layout. "Pick items..." copies the keys into picking and opens the picker on that
 * list; when this screen is initialised again, init() merges the list back into the map. When not
 * editable, only Done is offered and clicks on rows are ignored.
 */
package dev.dorlelix.client.gui;

import dev.dorlelix.client.DorleLixClient;
import dev.dorlelix.shape.ToolFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import org.lwjgl.glfw.GLFW;

/** Per-tool hunger factors: any item, multiplying the base hunger cost. */
public final class ToolHungerScreen extends Screen {

    /**
     * Header band height. The list starts 8 px below it, and each 24 px row ends at the right with
     * a 96 px stepper, a 4 px gap and a 22 px remove button.
     */
    private static final int HEADER_H = 48;
    private static final int LIST_TOP = 56;
    private static final int ROW_H = 24;
    private static final int STEPPER_W = 96;
    private static final int REMOVE_W = 22;
    /** Factor values the stepper cycles through. */
    private static final double[] STEPS = {0, 0.25, 0.5, 0.75, 1, 1.25, 1.5, 2, 3, 5};

    /**
     * Screen reopened by Done and by Escape.
     */
    private final Screen parent;
    /**
     * Changed in place: add, step, remove and clear all write straight into the caller's map.
     */
    private final Map<String, Double> factors;
    /**
     * When false, the rows are still drawn but disabled, and the footer holds only Done.
     */
    private final boolean editable;
    /**
     * Pixel offset of the list, kept within 0..maxScroll().
     */
    private double scrollY;
    /**
     * Normalised button of the current press, stored by mouseClicked before click() runs so the
     * stepper can read the direction.
     */
    private int clickButton;
    /** Ordered list the picker edits; folded back into {@link #factors} on re-init. */
    private List<String> picking;

    public ToolHungerScreen(Screen parent, Map<String, Double> factors, boolean editable) {
        super(DorleLixConfigScreen.text("Tool Hunger"));
        this.parent = parent;
        this.factors = factors;
        this.editable = editable;
    }

    @Override
    protected void init() {
        // Ids dropped in the picker are removed, new ones start at x1, and ids kept keep their
        // factor. For example {a:1.5, b:0.5} with picking [b, c] becomes {b:0.5, c:1.0}.
        if (picking != null) { // returning from the item picker: fold selection back in
            factors.keySet().removeIf(id -> !picking.contains(id));
            for (String id : picking) {
                factors.putIfAbsent(id, 1.0);
            }
            // Cleared so a later init, such as on a resize, does not merge the same list again.
            picking = null;
        }
    }

    @Override public boolean isPauseScreen() { return false; }

    /**
     * Capped at 420 px; narrower windows leave a 24 px margin on each side.
     */
    private int listWidth() { return Math.min(420, this.width - 48); }

    private int viewportBottom() { return this.height - 36; }

    /**
     * Content height minus viewport height, never negative. For example, height 240 gives a 148 px
     * viewport, so 10 rows (240 px) can scroll by 92.
     */
    private int maxScroll() {
        return Math.max(0, factors.size() * ROW_H - (viewportBottom() - LIST_TOP));
    }

    /**
     * Fresh copy of the keys in map order; row i shows element i.
     */
    private List<String> keys() { return new ArrayList<>(factors.keySet()); }

    /** Factor label; whole numbers print without a fraction, so plain "x1" stays clean. */
    static String factorLabel(double factor) {
        String number = factor == Math.rint(factor)
                ? String.valueOf((long) factor)
                : String.valueOf(Math.round(factor * 1000.0) / 1000.0);
        return "x" + number;
    }

    private record Footer(String label, int color, boolean enabled, Runnable action) {}

    /**
     * Built again on each call, so the held item and the enabled flags are read at the moment of
     * the click or frame. Done is always last.
     */
    private List<Footer> footer() {
        List<Footer> out = new ArrayList<>();
        if (editable) {
            Minecraft mc = Minecraft.getInstance();
            // held is null without a player or when idOf gives null; "Add held tool" is then
            // disabled, and it is also disabled when the id is already listed.
            String held = mc.player == null ? null : ToolFilter.idOf(mc.player.getMainHandItem());
            boolean listed = held != null && factors.containsKey(held);
            out.add(new Footer("Add held tool", 0xFF55FF55, held != null && !listed,
                    () -> factors.put(held, 1.0)));
            out.add(new Footer("Pick items...", 0xFF5FD8FF, true, () -> {
                // The picker receives this list and edits it; init() reads it back on return.
                picking = keys();
                DorleLixClient.openScreen(new BlockPickerScreen(this, "Tool Hunger Items",
                        picking, true, true, null));
            }));
            out.add(new Footer("Clear list", 0xFFFF5555, !factors.isEmpty(), factors::clear));
        }
        out.add(new Footer("Done", 0xFFFFFFFF, true, this::close));
        return out;
    }

    private void close() {
        DorleLixClient.openScreen(parent);
    }

    /**
     * Checks the footer row first, then the list rows; returns true when the click was consumed.
     */
    private boolean click(double mouseX, double mouseY) {
        int listW = listWidth();
        int listX = (this.width - listW) / 2;
        List<Footer> footer = footer();
        // Buttons share up to 460 px with 6 px gaps, each at most 140 px. For example, width 320
        // with 4 buttons gives (296 - 18) / 4 = 69 px, starting at bx = (320 - 294) / 2 = 13.
        int bw = Math.min(140, (Math.min(460, this.width - 24) - 6 * (footer.size() - 1)) / footer.size());
        int bx = (this.width - (bw * footer.size() + 6 * (footer.size() - 1))) / 2;
        int by = this.height - 27;
        if (mouseY >= by && mouseY < by + 20) {
            for (Footer button : footer) {
                if (mouseX >= bx && mouseX < bx + bw) {
                    if (button.enabled()) {
                        DorleLixConfigScreen.playClickSound();
                        button.action().run();
                    }
                    // A disabled button still consumes the click, so it does not fall through to
                    // the list.
                    return true;
                }
                bx += bw + 6;
            }
        }

        if (!editable || mouseY < LIST_TOP || mouseY >= viewportBottom()) {
            return false;
        }
        // Converts a screen y to a row using the scroll offset. For example, mouseY 100 with
        // scrollY 30 gives (44 + 30) / 24 = 3, the fourth key.
        int index = (int) ((mouseY - LIST_TOP + scrollY) / ROW_H);
        List<String> keys = keys();
        if (index < 0 || index >= keys.size()) {
            return false;
        }
        String key = keys.get(index);
        int removeX = listX + listW - REMOVE_W;
        int stepperX = removeX - 4 - STEPPER_W;
        if (mouseX >= removeX && mouseX < listX + listW) {
            factors.remove(key);
            DorleLixConfigScreen.playClickSound();
            return true;
        }
        // Remove is checked first, so its 22 px column never reaches the stepper.
        if (mouseX >= stepperX && mouseX < stepperX + STEPPER_W) {
            // Right click always steps down; left click steps by the half that was hit.
            boolean up = clickButton != MouseButtons.RIGHT && mouseX >= stepperX + STEPPER_W / 2;
            factors.put(key, DorleLixConfigScreen.step(STEPS, factors.get(key), up));
            DorleLixConfigScreen.playClickSound();
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
        // Only left and right presses reach click(); other buttons and unconsumed clicks go to the
        // base screen.
        clickButton = MouseButtons.normalize(event.button());
        if (clickButton == MouseButtons.LEFT || clickButton == MouseButtons.RIGHT) {
            if (click(event.x(), event.y())) {
                return true;
            }
        }
        return super.mouseClicked(event, isDoubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape returns to the parent screen rather than using the default close.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            close();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // One wheel notch moves one row (24 px); a positive delta scrolls up, and the result is
        // clamped to 0..maxScroll().
        this.scrollY = Math.max(0, Math.min(maxScroll(), this.scrollY - scrollY * ROW_H));
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        renderScreen(gfx, mouseX, mouseY);
    }

    private void renderScreen(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        int listW = listWidth();
        int listX = (this.width - listW) / 2;
        int bottom = viewportBottom();
        // Clamped again because removals, clearing or a resize can shrink maxScroll() below the
        // stored offset.
        scrollY = Math.max(0, Math.min(scrollY, maxScroll()));

        DorleLixConfigScreen.fillRect(gfx, 0, 0, this.width, this.height, 0xD0101014);

        DorleLixConfigScreen.enableScissor(gfx, listX - 4, LIST_TOP, listX + listW + 4, bottom);
        List<String> keys = keys();
        for (int i = 0; i < keys.size(); i++) {
            int y = (int) (LIST_TOP + i * ROW_H - scrollY);
            // Rows wholly outside the viewport are skipped; partly visible ones are drawn and
            // clipped by the scissor.
            if (y + ROW_H < LIST_TOP || y > bottom) {
                continue;
            }
            String key = keys.get(i);
            // Hover is tested only on the visible part of the row, so a clipped edge under the
            // header or footer does not highlight.
            boolean hover = mouseY >= Math.max(y, LIST_TOP) && mouseY < Math.min(y + ROW_H, bottom)
                    && mouseX >= listX && mouseX < listX + listW;
            if (hover) {
                DorleLixConfigScreen.fillRect(gfx, listX, y, listX + listW, y + ROW_H, 0x18FFFFFF);
            }
            DorleLixConfigScreen.drawText(gfx, font, DorleLixConfigScreen.text(key).copy().withStyle(ChatFormatting.WHITE),
                    listX + 4, y + 8, 0xFFFFFFFF);

            int removeX = listX + listW - REMOVE_W;
            int stepperX = removeX - 4 - STEPPER_W;
            double factor = factors.get(key);
            // Green below x1 (less hunger), red above x1, white at exactly x1.
            int color = factor < 1 ? 0xFF55FF55 : factor > 1 ? 0xFFFF7777 : 0xFFFFFFFF;
            DorleLixConfigScreen.renderVanillaButton(gfx, font, stepperX, y + 2, STEPPER_W, 20,
                    "<  " + factorLabel(factor) + "  >", hover && editable, editable, color, 0);
            DorleLixConfigScreen.renderVanillaButton(gfx, font, removeX, y + 2, REMOVE_W, 20, "\u2716",
                    hover && editable && mouseX >= removeX, editable, 0xFFFF5555, 0);
        }
        if (keys.isEmpty()) {
            DorleLixConfigScreen.drawCenteredText(gfx, font, DorleLixConfigScreen.text("No tools yet \u00b7 add the held one or pick items").copy().withStyle(ChatFormatting.GRAY),
                    this.width / 2, LIST_TOP + 12, 0xFFAAAAAA);
        }
        DorleLixConfigScreen.disableScissor(gfx);

        // The header and footer are drawn after the scissor ends, so they cover any row scrolled
        // beneath them.
        DorleLixConfigScreen.fillRect(gfx, 0, 0, this.width, HEADER_H, 0xFA181818);
        DorleLixConfigScreen.fillRect(gfx, 0, HEADER_H - 2, this.width, HEADER_H - 1, 0xFF35353D);
        DorleLixConfigScreen.drawCenteredText(gfx, font, DorleLixConfigScreen.text("Tool Hunger").copy().withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD),
                this.width / 2, 10, 0xFFFFFFFF);
        String subtitle = editable
                ? "x0.5 = half the hunger \u00b7 x2 = double \u00b7 unlisted tools x1"
                : "Read-only \u00b7 only the server owner or an operator can change this";
        DorleLixConfigScreen.drawCenteredText(gfx, font, DorleLixConfigScreen.text(subtitle).copy().withStyle(editable ? ChatFormatting.GRAY : ChatFormatting.GOLD),
                this.width / 2, 28, editable ? 0xFFAAAAAA : 0xFFFFAA00);

        DorleLixConfigScreen.fillRect(gfx, 0, this.height - 34, this.width, this.height, 0xFA181818);
        DorleLixConfigScreen.fillRect(gfx, 0, this.height - 33, this.width, this.height - 32, 0xFF35353D);
        List<Footer> footer = footer();
        // Same layout math as click(), so drawn buttons and hit areas line up.
        int bw = Math.min(140, (Math.min(460, this.width - 24) - 6 * (footer.size() - 1)) / footer.size());
        int bx = (this.width - (bw * footer.size() + 6 * (footer.size() - 1))) / 2;
        int by = this.height - 27;
        for (Footer button : footer) {
            boolean hover = mouseX >= bx && mouseX < bx + bw && mouseY >= by && mouseY < by + 20;
            DorleLixConfigScreen.renderVanillaButton(gfx, font, bx, by, bw, 20, button.label(), hover && button.enabled(), button.enabled(), button.color(), 0);
            bx += bw + 6;
        }
    }
}
