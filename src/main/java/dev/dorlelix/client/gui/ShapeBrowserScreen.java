/*
 * Lists every shape choice the player may see, grouped under section headers, as a scrolling list
 * of rows with View buttons, plus a Back button. entries() rebuilds the whole list from the config
 * on every call, and click, scrollBy and extractRenderState each call it, so the list always
 * reflects the current rules and rights. Rows are laid out at fixed height from LIST_TOP, offset
 * by scrollY, and a click maps its y back to a row index with the same arithmetic. A row's
 * Runnable opens a read-only viewer with this screen as its parent, choosing personal or shared
 * mode and whether editing makes a copy. Escape and Back both return to the parent.
 */
package dev.dorlelix.client.gui;

import dev.dorlelix.client.ShapeHud;
import dev.dorlelix.client.DorleLixClient;
import dev.dorlelix.config.ServerConfig;
import dev.dorlelix.config.DorleLixConfig;
import dev.dorlelix.shape.ShapeChoice;
import dev.dorlelix.shape.ShapeType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Lists the built-in shapes, the server's shapes, the player's own and, for someone who can manage the server, other
 * players' shapes; clicking a row opens it in a 3D view.
 */
public final class ShapeBrowserScreen extends Screen {

    private static final int HEADER_H = 48;
    /**
     * Height of the bottom bar holding Back; the list viewport ends where it begins.
     */
    private static final int FOOTER_H = 36;
    /** Top of the scrolling list, under the header. */
    private static final int LIST_TOP = HEADER_H + 8;
    /**
     * Fixed height of every row, headers included, which is what lets click turn a y position into
     * a list index.
     */
    private static final int ROW_H = 24;
    /**
     * Width of the View button at the right edge of each row.
     */
    private static final int VIEW_W = 70;

    private final Screen parent;
    /**
     * Pixels the list is scrolled down, kept between 0 and maxScroll by scrollBy and again on
     * every render.
     */
    private double scrollY;

    /**
     * One row of the list. {@code open} is the click action: {@code null} for a row that is only there to be
     * described (a section header, or a built-in that follows the vein instead of having a fixed form).
     */
    private record Entry(String title, String desc, Component label, Runnable open, boolean header) {}

    public ShapeBrowserScreen(Screen parent) {
        super(DorleLixConfigScreen.text("Already Made Shapes"));
        this.parent = parent;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Builds the rows into four buckets while walking all shapes, then joins them in a fixed order
     * so sections always appear Built-in, Server, Yours, Players', whatever order allShapes
     * returns.
     */
    private List<Entry> entries() {
        ServerConfig cfg = DorleLixConfig.rules();
        boolean admin = DorleLixClient.canManageServer();
        String self = DorleLixConfig.localPlayer();
        List<Entry> builtIn = new ArrayList<>();
        List<Entry> server = new ArrayList<>();
        List<Entry> mine = new ArrayList<>();
        List<Entry> others = new ArrayList<>();
        for (ShapeChoice choice : DorleLixConfig.allShapes(cfg)) {
            if (choice.type() == ShapeType.DISABLED) {
                continue; // the disabled choice gets no row
            }
            boolean allowed = DorleLixConfig.isShapeAvailable(choice);
            // Blocked shapes stay listed for someone who can manage the server and for the player's own shapes;
            // anyone else does not see them.
            if (!allowed && !admin && choice.source() != ShapeChoice.Source.PLAYER) {
                continue;
            }
            // Only rows that survived the filter above can be blocked, so this tag reaches admins
            // and the player's own shapes.
            String blocked = allowed ? "" : " · blocked";
            switch (choice.source()) {
                // The block count is the cells' cardinality, so a shape with 12 set cells reads
                // "12 blocks".
                case PLAYER -> mine.add(new Entry(choice.name(),
                        choice.cells().cardinality() + " blocks" + blocked, ShapeHud.label(choice),
                        () -> open(ShapeEditorScreen.Mode.PERSONAL, choice.name(), choice, null,
                                ShapeEditorScreen.EditKind.ITSELF), false));
                case SERVER -> server.add(new Entry(choice.name(),
                        choice.cells().cardinality() + " blocks" + blocked, ShapeHud.label(choice),
                        // Someone who can manage the server views the shared shape itself; anyone else edits a
                        // personal copy of it.
                        () -> open(admin ? ShapeEditorScreen.Mode.SHARED : ShapeEditorScreen.Mode.PERSONAL,
                                choice.name(), choice,
                                "Server shape" + (admin ? "" : " · ✎ Edit makes your own copy"),
                                admin ? ShapeEditorScreen.EditKind.ITSELF : ShapeEditorScreen.EditKind.COPY), false));
                // Any choice that is neither a player's nor a server shape is listed as a
                // built-in, with a preview built from the current rules.
                default -> {
                    String title = I18n.get(choice.type().getTranslationKey());
                    BuiltInShapePreview.Preview preview = BuiltInShapePreview.of(choice.type(), cfg);
                    // Without a preview the row gets a null action, so it is drawn greyed with a
                    // "No view" button and ignores clicks.
                    if (preview == null) {
                        builtIn.add(new Entry(title,
                                "Follows the vein any way it goes, there is no fixed form to show" + blocked,
                                ShapeHud.label(choice), null, false));
                    } else {
                        // The edit hint is added only when the preview is editable, matching the
                        // COPY kind passed below; otherwise the viewer gets NONE.
                        String note = preview.note() + (preview.editable() ? " · ✎ Edit makes your own copy" : "");
                        builtIn.add(new Entry(title, I18n.get(choice.type().getDescriptionKey()) + blocked,
                                ShapeHud.label(choice),
                                () -> DorleLixClient.openScreen(ShapeEditorScreen.viewer(ShapeBrowserScreen.this,
                                        ShapeEditorScreen.Mode.PERSONAL, title, preview.cells(), note,
                                        preview.editable() ? ShapeEditorScreen.EditKind.COPY
                                                : ShapeEditorScreen.EditKind.NONE)), false));
                    }
                }
            }
        }
        // Other players' shapes are only listed for someone who can manage the server.
        if (admin) {
            for (DorleLixConfig.OwnedShape owned : DorleLixConfig.otherPlayersShapes(self, DorleLixClient.isHost())) {
                // Wrapped as a choice so availability is checked by the same rule as the other
                // rows.
                ShapeChoice choice = ShapeChoice.other(owned.owner(), owned.name(), owned.cells());
                // Say whether the shape is blocked.
                String blocked = DorleLixConfig.isShapeAvailable(choice) ? "" : " · blocked";
                others.add(new Entry(owned.name(),
                        "By " + owned.owner() + " · " + owned.cells().cardinality() + " blocks" + blocked,
                        DorleLixConfigScreen.text(owned.name()),
                        () -> open(ShapeEditorScreen.Mode.PERSONAL, owned.name(), choice,
                                "By " + owned.owner() + " · ✎ Edit makes your own copy",
                                ShapeEditorScreen.EditKind.COPY), false));
            }
        }
        // Section headers are added only for non-empty buckets, so an empty category leaves no
        // stray title.
        List<Entry> out = new ArrayList<>();
        section(out, "Built-in", builtIn);
        section(out, "Server Shapes", server);
        section(out, "Your Shapes", mine);
        if (admin) {
            section(out, "Players' Shapes", others);
        }
        return out;
    }

    /** Appends a header row and its entries, or nothing at all when there is nothing to list. */
    private static void section(List<Entry> out, String heading, List<Entry> entries) {
        if (entries.isEmpty()) {
            return;
        }
        // A header row has no label and no action, so it is never clickable and is drawn
        // differently in extractRenderState.
        out.add(new Entry(heading, "", null, null, true));
        out.addAll(entries);
    }

    private void open(ShapeEditorScreen.Mode mode, String name, ShapeChoice choice, String note,
            ShapeEditorScreen.EditKind kind) {
        // Passing this screen as the viewer's parent lets the viewer come back to the browser
        // rather than to the browser's own parent.
        DorleLixClient.openScreen(ShapeEditorScreen.viewer(this, mode, name, choice.cells(), note, kind));
    }

    private int listWidth() {
        // Capped at 420 pixels with at least 24 pixels of margin each side: a 300-wide screen
        // gives 252.
        return Math.min(420, width - 48);
    }

    private int viewportBottom() {
        return height - FOOTER_H;
    }

    private int maxScroll(int count) {
        // Content height minus viewport height, never below zero: with height 240 the viewport is
        // 204 minus 56, that is 148, so 10 rows of 24 allow 92 pixels of scroll.
        return Math.max(0, count * ROW_H - (viewportBottom() - LIST_TOP));
    }

    private boolean click(double mx, double my) {
        // Checked before the list bounds because the Back button lies in the footer, outside the
        // list viewport.
        int backX = width / 2 - 70, backY = height - FOOTER_H + 9;
        if (my >= backY && my < backY + 20 && mx >= backX && mx < backX + 140) {
            DorleLixConfigScreen.playClickSound();
            close();
            return true;
        }
        int listW = listWidth();
        int listX = (width - listW) / 2;
        // Clicks outside the list panel return false so mouseClicked passes them on to super.
        if (my < LIST_TOP || my >= viewportBottom() || mx < listX || mx > listX + listW) {
            return false;
        }
        List<Entry> entries = entries();
        // Turns screen y into a row index: with my 100 and scrollY 30 it is (100-56+30)/24, 3.08,
        // truncated to row 3. Header rows count as rows here.
        int row = (int) ((my - LIST_TOP + scrollY) / ROW_H);
        if (row >= 0 && row < entries.size() && entries.get(row).open() != null) {
            // Rows without an action (a section header, or a built-in with no fixed form) do nothing,
            // and must not click.
            DorleLixConfigScreen.playClickSound();
            entries.get(row).open().run();
        }
        // Any click inside the list panel is consumed, even on a header, a no-action row or empty
        // space below the last row.
        return true;
    }

    private void close() {
        Minecraft.getInstance().gui.setScreen(parent);
    }

    private void scrollBy(double amount) {
        // A positive wheel amount scrolls up, and each notch moves two rows, 48 pixels; the result
        // is clamped to 0..maxScroll, so one notch down from 80 with a maximum of 92 stops at 92.
        scrollY = Math.max(0, Math.min(scrollY - amount * ROW_H * 2, maxScroll(entries().size())));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        if (MouseButtons.normalize(event.button()) == MouseButtons.LEFT && click(event.x(), event.y())) {
            return true;
        }
        return super.mouseClicked(event, doubled);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            close();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only the vertical wheel amount is used, and the event is always consumed. The parameter
        // named scrollY shadows the field.
        scrollBy(scrollY);
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Font font = this.font;
        int listW = listWidth();
        int listX = (width - listW) / 2;
        int viewportTop = LIST_TOP;
        int viewportBottom = viewportBottom();

        List<Entry> entries = entries();
        // Re-clamped each frame because a resize or a change in the rebuilt entries can shrink
        // maxScroll below the stored offset.
        scrollY = Math.max(0, Math.min(scrollY, maxScroll(entries.size())));
        DorleLixConfigScreen.fillRect(graphics, 0, 0, width, height, 0xD0101014);

        // Clips rows to the viewport, with 4 extra pixels either side, so partly scrolled rows do
        // not spill under the header or footer.
        DorleLixConfigScreen.enableScissor(graphics, listX - 4, viewportTop, listX + listW + 4, viewportBottom);
        for (int i = 0; i < entries.size(); i++) {
            int rowY = (int) (viewportTop + i * ROW_H - scrollY);
            // Rows entirely above or below the viewport are skipped; partly visible ones are drawn
            // and clipped by the scissor.
            if (rowY + ROW_H < viewportTop || rowY > viewportBottom) {
                continue;
            }
            Entry entry = entries.get(i);
            if (entry.header()) {
                // A section title with its rule to the end of the panel, not a row to scan for a button.
                DorleLixConfigScreen.drawText(graphics, font,
                        DorleLixConfigScreen.text(entry.title()).copy().withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                        listX + 2, rowY + 10, 0xFFFFAA00);
                // Measured in bold to match the drawn title, so the rule starts 6 pixels after the
                // text's end, since the text starts at listX+2.
                int textW = font.width(DorleLixConfigScreen.text(entry.title()).copy().withStyle(ChatFormatting.BOLD));
                DorleLixConfigScreen.fillRect(graphics, listX + 8 + textW, rowY + 14, listX + listW, rowY + 15, 0xFF35353D);
                continue;
            }
            // Only rows with an action highlight, and only while the pointer is inside the
            // viewport, so a row scrolled under the header or footer does not light up.
            boolean hovered = entry.open() != null && mouseX >= listX && mouseX <= listX + listW
                    && mouseY >= rowY && mouseY < rowY + ROW_H && mouseY >= viewportTop && mouseY < viewportBottom;
            if (hovered) {
                DorleLixConfigScreen.fillRect(graphics, listX, rowY, listX + listW, rowY + ROW_H - 1, 0x18FFFFFF);
            }
            // Description space leaves room for the View button plus 12 pixels of padding.
            int textW = listW - VIEW_W - 12;
            DorleLixConfigScreen.drawText(graphics, font, entry.label(), listX + 4, rowY + 3,
                    entry.open() != null ? 0xFFFFFFFF : 0xFF888888);
            String desc = entry.desc();
            // Each pass swaps the last four characters for "...", shortening the text by one,
            // until it fits or is 3 characters long; "abcdefg" becomes "abc..." after one pass.
            while (font.width(desc) > textW && desc.length() > 3) {
                desc = desc.substring(0, desc.length() - 4) + "...";
            }
            DorleLixConfigScreen.drawText(graphics, font,
                    DorleLixConfigScreen.text(desc).copy().withStyle(ChatFormatting.DARK_GRAY), listX + 4, rowY + 13, 0xFF808080);
            int viewX = listX + listW - VIEW_W;
            DorleLixConfigScreen.renderVanillaButton(graphics, font, viewX, rowY + 2, VIEW_W, 20,
                    entry.open() != null ? "View" : "No view",
                    hovered, entry.open() != null, 0xFF5FD8FF, 0);
        }
        DorleLixConfigScreen.disableScissor(graphics);

        // Header and footer, drawn over the list.
        DorleLixConfigScreen.fillRect(graphics, 0, 0, width, HEADER_H, 0xFA141418);
        DorleLixConfigScreen.fillRect(graphics, 0, HEADER_H - 2, width, HEADER_H - 1, 0xFF35353D);
        DorleLixConfigScreen.drawCenteredText(graphics, font,
                DorleLixConfigScreen.text("Already Made Shapes").copy().withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD),
                width / 2, 10, 0xFFFFFFFF);
        DorleLixConfigScreen.drawCenteredText(graphics, font,
                DorleLixConfigScreen.text("Click a shape to look at it in 3D").copy().withStyle(ChatFormatting.GRAY),
                width / 2, 28, 0xFFAAAAAA);
        DorleLixConfigScreen.fillRect(graphics, 0, height - FOOTER_H + 2, width, height, 0xFA141418);
        DorleLixConfigScreen.fillRect(graphics, 0, height - FOOTER_H + 3, width, height - FOOTER_H + 4, 0xFF35353D);
        // Same rectangle as the Back test in click, so the hover state and the click area agree.
        int backX = width / 2 - 70, backY = height - FOOTER_H + 9;
        boolean hoverBack = mouseX >= backX && mouseX < backX + 140 && mouseY >= backY && mouseY < backY + 20;
        DorleLixConfigScreen.renderVanillaButton(graphics, font, backX, backY, 140, 20, "Back", hoverBack, true, 0xFFFFFFFF, 0);
    }

}
