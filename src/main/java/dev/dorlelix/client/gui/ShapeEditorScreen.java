package dev.dorlelix.client.gui;

import dev.dorlelix.client.ShapeAdmin;
import dev.dorlelix.client.DorleLixClient;
import dev.dorlelix.config.DorleLixConfig;
import dev.dorlelix.shape.CustomShape;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Editor for a custom shape: seven slices as 7×7 grids, a tool palette, a
 * name box and a rotatable 3D preview.
 *
 * Slice 0 holds the block you mine, and every slice after it is one block
 * further forward.
 *
 * Left click paints, right click erases, the wheel changes the slice, and
 * dragging the 3D view rotates it.
 */
public final class ShapeEditorScreen extends Screen {
    public enum Mode { PERSONAL, SHARED }

    /**
     * Cell coordinates run from -HALF to HALF, which is -3 to 3 for x and y.
     */
    private static final int SIZE = CustomShape.SIZE, HALF = CustomShape.HALF;
    private static final int HEADER_H = 40;
    private static final int FOOTER_H = 34;

    private static final String[] TOOLS = {"Clear slice", "Fill slice", "X shape", "Plus", "3x3", "Ring 5x5", "Copy to next", "Clear all"};

    private final Screen parent;
    private Mode mode;
    /** The name this shape is saved under, or null when it is brand new. */
    private String originalName;
    private final String initialName;
    /**
     * True while the screen only shows the shape. Set by {@link #viewer} and
     * cleared by {@link #startEditing()} (the Edit button).
     */
    private boolean viewOnly;

    /**
     * What a viewer may do with the shape: look only, change it in place, or
     * start an own copy of it.
     */
    public enum EditKind {
        /** Cannot change a thing. */
        NONE,
        /** Edits this very shape, under the name it holds. */
        ITSELF,
        /** Starts a duplicate under the next free name. Never a change to the original. */
        COPY
    }

    /** What the Edit button of a viewer does. */
    private EditKind editKind = EditKind.ITSELF;
    private final BitSet cells;
    private final boolean canShare;

    private EditBox nameBox;
    private int slice;
    private float yaw = -32, pitch = 24;
    private boolean rotating;
    /**
     * -1 means idle, 0 erases and 1 paints. The value is fixed once on the click, so a drag keeps
     * doing the same thing instead of toggling each cell it crosses.
     */
    private int paintValue = -1;       // value being painted while dragging, -1 when idle
    private boolean confirmDelete;
    private String status = "";
    private int statusColor = 0xFFAAAAAA;

    // Real pixel geometry for this screen size.
    private int cell, nameY, gridX, gridY, sliceY, toolX, toolW, toolH;
    private int viewX, viewY, viewW, viewH;
    /** Where the page content lives. The 3D view owns everything right of it. */
    private int contentLeft, contentWidth;

    /** One button set for every mode of the editor: label, colour, action. */
    private record Btn(String label, int color, Runnable action) {}

    /** Opens the editor on a shape, or on a new one when {@code shape} is null. */
    public ShapeEditorScreen(Screen parent, Mode mode, CustomShape shape) {
        this(parent, mode, shape, shape != null ? shape.name : null, null);
    }

    /**
     * Opens the shape for looking only. Slices, the drag-to-rotate view and the
     * name are all here; the rows that paint or save are not. {@code note} is
     * what the top bar says instead of the usual hint.
     */
    public static ShapeEditorScreen viewer(Screen parent, Mode mode, String name, BitSet cells, String note, EditKind edit) {
        // Only ITSELF keeps the original name. NONE and COPY start with none, so the editor shows
        // no Delete button for them.
        ShapeEditorScreen screen = new ShapeEditorScreen(parent, mode, new CustomShape(name, cells), edit == EditKind.ITSELF ? name : null, note);
        screen.viewOnly = true;
        screen.editKind = edit;
        return screen;
    }

    /**
     * Swaps the viewer for an editor in place. The shape, slice and rotation
     * stay as they were. A copy becomes a new personal shape under the next
     * free name.
     */
    private void startEditing() {
        viewOnly = false;
        if (editKind == EditKind.COPY) {
            mode = Mode.PERSONAL;
            // With no original name, save treats the copy as a new shape and leaves the viewed one
            // alone.
            originalName = null;
            nameBox.setValue(nextFreeName(nameBox.getValue()));
            note = "Your own copy · Save keeps it in your shape list";
        }
        else {
            note = null;
        }
        nameBox.setEditable(true);
        setStatus("Editing", 0xFF55FFFF);
    }

    /** Starts a new personal shape from the given cells, under the next free name. */
    public static ShapeEditorScreen copyOf(Screen parent, String name, BitSet cells, String note) {
        return new ShapeEditorScreen(parent, Mode.PERSONAL, new CustomShape(nextFreeName(name), cells), null, note);
    }

    private ShapeEditorScreen(Screen parent, Mode mode, CustomShape shape, String originalName, String note) {
        super(DorleLixConfigScreen.text("DorleLix Shape Editor"));
        this.parent = parent;
        this.mode = mode;
        this.originalName = originalName;
        this.note = note;
        this.cells = shape != null ? shape.cells() : new BitSet(SIZE * SIZE * SIZE);
        // This is set even when a loaded shape lacks it, so every shape opened here holds the
        // mined block.
        this.cells.set(CustomShape.index(0, 0, 0));  // the block you mine is always part of it
        this.initialName = shape != null ? shape.name : nextFreeName("My Shape");
        this.canShare = DorleLixClient.canManageServer();
    }

    /** Title for a shape starting fresh — this one, then this one 2, 3… */
    private static String nextFreeName(String base) {
        for (int n = 1; ; n++) {
            // The first try is the base itself, then "base 2", "base 3" and so on. The default
            // base "My Shape" instead starts at "My Shape 1". The loop ends at the first name no
            // personal shape already uses.
            String name = CustomShape.cleanName(n == 1 && !base.equals("My Shape") ? base : base + " " + n);
            boolean taken = false;
            for (CustomShape existing : DorleLixConfig.client().customShapes) {
                if (CustomShape.sameName(existing.name, name)) { taken = true; break; }
            }
            if (!taken) return name;
        }
    }

    public boolean isPauseScreen() {
        return false;
    }

    protected void init() {
        int top = HEADER_H + 6;
        int bodyH = height - FOOTER_H - 14 - top;

        // The page stays one readable column. Everything the window has beyond
        // it becomes the 3D view, so a wider screen shows a bigger model
        // instead of empty margins.
        contentWidth = Math.min(width - 24, 600);
        contentLeft = (width - contentWidth) / 2;

        // The cell size is kept between 9 and 18 px. For example, height 300 gives bodyH = 300 -
        // 34 - 14 - 46 = 206, then (206 - 44) / 7 = 23, which clamps to 18.
        cell = Math.max(9, Math.min(18, (bodyH - 44) / SIZE));
        int gridW = cell * SIZE;
        toolW = 78;
        // All 8 tools are stacked from gridY with a 2 px gap. With the same bodyH, (162 / 8) - 2 =
        // 18.
        toolH = Math.max(12, Math.min(18, ((bodyH - 44) / TOOLS.length) - 2));

        gridX = contentLeft;
        nameY = top;
        sliceY = top + 22;
        gridY = top + 44;
        toolX = gridX + gridW + 8;

        viewX = toolX + toolW + 8;
        viewY = top;
        // This is whatever width is left in the column. It can be small or negative, and
        // renderView draws nothing when it is under 60.
        viewW = (contentLeft + contentWidth) - viewX;
        viewH = bodyH;

        // init runs again on every resize. Reusing the box's text keeps what was typed instead of
        // resetting to initialName.
        String previous = nameBox != null ? nameBox.getValue() : initialName;
        nameBox = new EditBox(font, gridX + 1, top + 1, gridW + 8 + toolW - 2, 16, DorleLixConfigScreen.text("Name"));
        nameBox.setMaxLength(CustomShape.MAX_NAME_LENGTH);
        nameBox.setValue(previous);
        nameBox.setHint(DorleLixConfigScreen.text("Shape name").copy().withStyle(ChatFormatting.DARK_GRAY));
        // A rebuilt box takes its editability from viewOnly, so a resize does not unlock the
        // viewer.
        nameBox.setEditable(!viewOnly);
        addWidget(nameBox);
    }

    private boolean get(int x, int y, int z) {
        return cells.get(CustomShape.index(x, y, z));
    }

    private void set(int x, int y, int z, boolean value) {
        // The origin cell can never be cleared through set. Every tool and paint stroke goes
        // through here, so Clear slice on slice 0 still keeps the mined block.
        if (x == 0 && y == 0 && z == 0) return;
        cells.set(CustomShape.index(x, y, z), value);
    }

    /** Runs a palette tool. Most rewrite the chosen slice; Copy to next and Clear all reach further. */
    private void applyTool(int tool) {
        switch (tool) {
            default -> {
                for (int y = -HALF; y <= HALF; y++) {
                    for (int x = -HALF; x <= HALF; x++) {
                        int ring = Math.max(Math.abs(x), Math.abs(y));
                        boolean on = switch (tool) {
                            case 1 -> true;
                            case 2 -> Math.abs(x) == Math.abs(y);
                            case 3 -> x == 0 || y == 0;
                            case 4 -> ring <= 1;
                            case 5 -> ring == 2;
                            default -> false;
                        };
                        set(x, y, slice, on);
                    }
                }
            }
            case 6 -> {
                // There is no next slice after slice 7, so nothing happens.
                if (slice + 1 < SIZE) {
                    for (int y = -HALF; y <= HALF; y++)
                        for (int x = -HALF; x <= HALF; x++)
                            set(x, y, slice + 1, get(x, y, slice));
                    slice++;
                    setStatus("Copied to slice " + (slice + 1), 0xFF55FFFF);
                }
            }
            case 7 -> {
                // cells.clear() bypasses set, so the origin has to be put back right after it.
                cells.clear();
                cells.set(CustomShape.index(0, 0, 0));
                setStatus("Cleared every slice", 0xFFFFAA00);
            }
        }
    }

    private int[] cellAt(double mouseX, double mouseY) {
        // Anything outside the 7 by 7 grid gives null. Callers treat null as "not on the grid".
        if (mouseX < gridX || mouseY < gridY || mouseX >= gridX + cell * SIZE || mouseY >= gridY + cell * SIZE) return null;
        int gx = (int) ((mouseX - gridX) / cell);
        int gy = (int) ((mouseY - gridY) / cell);
        // Grid rows run top to bottom while y runs upward, so y is flipped. For example, column 5
        // and row 1 give (5-3, 3-1) = (2, 2).
        return new int[] {gx - HALF, HALF - gy};
    }

    private void paint(double mouseX, double mouseY) {
        int[] cellPos = cellAt(mouseX, mouseY);
        if (cellPos != null && paintValue >= 0) set(cellPos[0], cellPos[1], slice, paintValue == 1);
    }

    private void setStatus(String message, int color) {
        this.status = message;
        this.statusColor = color;
    }

    /** The shape as it stands, or null when it has no name to save under. */
    private CustomShape result() {
        String name = CustomShape.cleanName(nameBox.getValue());
        if (name.isEmpty()) return null;
        return new CustomShape(name, cells);
    }

    private void save() {
        CustomShape shape = result();
        if (shape == null) {
            setStatus("Give the shape a name first", 0xFFFF5555);
            return;
        }
        // This is true for a brand new shape, or when a personal entry already exists under the
        // original name.
        boolean hasOwnCopy = originalName == null || findPersonal(originalName) != null;
        if (mode == Mode.PERSONAL || hasOwnCopy) {
            // Renaming inside the same mode is an edit, not a second entry.
            String keep = mode != Mode.PERSONAL && findPersonal(originalName) == null ? null : originalName;
            String error = ShapeAdmin.savePersonal(keep, shape);
            if (error != null) {
                setStatus(error, 0xFFFF5555);
                return;
            }
        }
        // Sharing happens after a successful personal save. If that save reports an error, the
        // method returns before reaching here.
        if (canShare) ShapeAdmin.share(originalName, shape);
        close();
    }

    private static CustomShape findPersonal(String name) {
        if (name == null) return null;
        for (CustomShape shape : DorleLixConfig.client().customShapes) {
            if (CustomShape.sameName(shape.name, name)) return shape;
        }
        return null;
    }

    private void delete() {
        // The first click only arms the delete, and the second click performs it.
        if (!confirmDelete) {
            confirmDelete = true;
            setStatus("Click Delete again to remove \"" + originalName + "\"", 0xFFFF5555);
            return;
        }
        // Unsharing only happens when this player may manage the server and the name is actually
        // shared.
        if (canShare && DorleLixConfig.rules().findShared(originalName) != null) ShapeAdmin.unshare(originalName);
        ShapeAdmin.deletePersonal(originalName);
        close();
    }

    private void close() {
        Minecraft.getInstance().gui.setScreen(parent);
    }

    /**
     * What the footer shows. A viewer swaps the working set out for Edit (unless
     * the shape may not be changed at all) and Back.
     */
    private List<Btn> footerButtons() {
        List<Btn> out = new ArrayList<>();
        if (viewOnly) {
            if (editKind != EditKind.NONE) out.add(new Btn("✎ Edit", 0xFF55FFFF, this::startEditing));
            out.add(new Btn("Back", 0xFFFFFFFF, this::close));
            return out;
        }
        out.add(new Btn(canShare ? "Save & Share" : "Save", 0xFF55FF55, this::save));
        if (originalName != null) out.add(new Btn(confirmDelete ? "Confirm delete" : "Delete", 0xFFFF5555, this::delete));
        out.add(new Btn(parent instanceof ShapeBrowserScreen ? "Back" : "Cancel", 0xFFFFFFFF, this::close));
        return out;
    }

    private int footerButtonWidth(int count) {
        // Buttons are at most 120 px wide, with 6 px gaps, and share the content width when there
        // are many.
        return Math.min(120, (contentWidth - 6 * (count - 1)) / count);
    }

    private boolean click(double mouseX, double mouseY, int button) {
        // Footer buttons
        List<Btn> buttons = footerButtons();
        int bw = footerButtonWidth(buttons.size());
        // This geometry must stay identical to the footer drawing in renderScreen, or clicks land
        // on the wrong button.
        int total = bw * buttons.size() + 6 * (buttons.size() - 1);
        int bx = (width - total) / 2;
        int by = height - FOOTER_H + (FOOTER_H - 20) / 2;
        if (button == MouseButtons.LEFT && mouseY >= by && mouseY < by + 20) {
            for (Btn b : buttons) {
                if (mouseX >= bx && mouseX < bx + bw) {
                    DorleLixConfigScreen.playClickSound();
                    // Any button other than delete cancels a pending delete; the
                    // confirm phase survives so its second click still lands on it.
                    if (!b.label.startsWith("Confirm") && !b.label.equals("Delete")) confirmDelete = false;
                    b.action.run();
                    return true;
                }
                bx += bw + 6;
            }
        }

        // Slice stepper
        if (button == MouseButtons.LEFT && mouseY >= sliceY && mouseY < sliceY + 16) {
            if (mouseX >= gridX && mouseX < gridX + 18) {
                changeSlice(-1);
                DorleLixConfigScreen.playClickSound();
                return true;
            }
            if (mouseX >= gridX + cell * SIZE - 18 && mouseX < gridX + cell * SIZE) {
                changeSlice(1);
                DorleLixConfigScreen.playClickSound();
                return true;
            }
        }

        // Tool palette. A viewer has no palette.
        if (!viewOnly && button == MouseButtons.LEFT && mouseX >= toolX && mouseX < toolX + toolW) {
            for (int i = 0; i < TOOLS.length; i++) {
                int ty = gridY + i * (toolH + 2);
                if (mouseY >= ty && mouseY < ty + toolH) {
                    applyTool(i);
                    DorleLixConfigScreen.playClickSound();
                    return true;
                }
            }
        }

        // Painting grid — a viewer's clicks land here and change nothing.
        int[] cellPos = cellAt(mouseX, mouseY);
        // In a viewer, grid clicks are consumed so they do not start a rotation, and nothing
        // changes.
        if (cellPos != null && viewOnly) return true;
        if (cellPos != null) {
            // The origin on slice 0 can be neither painted nor erased.
            if (cellPos[0] == 0 && cellPos[1] == 0 && slice == 0) {
                setStatus("The block you hit is always part of the shape", 0xFFFFAA00);
                return true;
            }
            // Right click always erases. Left click picks the opposite of the first cell it hits,
            // and the rest of the drag copies that choice.
            paintValue = button == MouseButtons.RIGHT ? 0 : (get(cellPos[0], cellPos[1], slice) ? 0 : 1);
            paint(mouseX, mouseY);
            return true;
        }

        // 3D view rotation — captures the drag too.
        if (mouseX >= viewX && mouseX < viewX + viewW && mouseY >= viewY && mouseY < viewY + viewH) {
            rotating = true;
            return true;
        }
        return false;
    }

    private boolean drag(double mouseX, double mouseY, double deltaX, double deltaY) {
        // A paint stroke that leaves the grid keeps painting if it comes back, and never turns
        // into a rotation.
        if (paintValue >= 0) {
            paint(mouseX, mouseY);
            return true;
        }
        if (rotating) {
            yaw -= (float) deltaX * 1.4f;
            // Pitch stays between -10 and 85 degrees, so the view cannot flip over the top. Yaw is
            // unbounded.
            pitch = Math.max(-10f, Math.min(85f, pitch + (float) deltaY * 1.4f));
            return true;
        }
        return false;
    }

    private void release() {
        paintValue = -1;
        rotating = false;
    }

    private void changeSlice(int direction) {
        // slice always stays between 0 and SIZE - 1.
        slice = Math.max(0, Math.min(SIZE - 1, slice + direction));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
        // Only the left and right buttons go to click. Everything else passes straight to Screen.
        if ((MouseButtons.normalize(event.button()) == MouseButtons.LEFT || MouseButtons.normalize(event.button()) == MouseButtons.RIGHT)
                && click(event.x(), event.y(), MouseButtons.normalize(event.button()))) return true;
        return super.mouseClicked(event, isDoubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        release();
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        if (drag(event.x(), event.y(), deltaX, deltaY)) return true;
        return super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape returns to the parent, just like Back or Cancel.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            close();
            return true;
        }
        return super.keyPressed(event);
    }

    private String note;

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling up goes to an earlier slice and scrolling down to a later one, clamped to 0 to
        // 6.
        if (scrollY != 0) changeSlice(scrollY > 0 ? -1 : 1);
        return true; // consumed even when nothing changes, so the page never scrolls behind the editor
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // One backdrop paints the whole window, so every pixel outside the
        // centred column belongs to one surface instead of showing the game
        // world through.
        renderScreen(graphics, mouseX, mouseY);
        nameBox.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private void renderScreen(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        Font font = this.font;
        // A dim veil over the whole window, muted like the rest of the chrome.
        DorleLixConfigScreen.fillRect(graphics, 0, 0, width, height, 0xD0101014);

        // Header
        DorleLixConfigScreen.fillRect(graphics, 0, 0, width, HEADER_H, 0xFA141418);
        DorleLixConfigScreen.fillRect(graphics, 0, HEADER_H - 2, width, HEADER_H - 1, 0xFF35353D);
        String title = viewOnly ? "Shape Viewer" : (mode == Mode.SHARED ? "Server Shape Editor" : "Shape Editor");
        DorleLixConfigScreen.drawCenteredText(graphics, font, DorleLixConfigScreen.text(title).copy().withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD), width / 2, 8, 0xFFFFFFFF);
        String subtitle = note != null ? note
                : viewOnly ? "Looking only · the wheel changes the slice, drag the 3D view to turn it"
                : canShare ? "Save & Share puts this shape into every player's list"
                : "Click cells to add blocks, right click removes, wheel changes slice";
        DorleLixConfigScreen.drawCenteredText(graphics, font, DorleLixConfigScreen.text(subtitle).copy().withStyle(note != null ? ChatFormatting.GOLD : ChatFormatting.GRAY), width / 2, 22, note != null ? 0xFFFFAA00 : 0xFFAAAAAA);

        // Name box
        int nameW = cell * SIZE + 8 + toolW;
        DorleLixConfigScreen.fillRect(graphics, gridX, nameY, gridX + nameW, nameY + 18, 0xFFA0A0A0);
        DorleLixConfigScreen.fillRect(graphics, gridX + 1, nameY + 1, gridX + nameW - 1, nameY + 17, 0xFF000000);

        // Slice stepper
        int gridW = cell * SIZE;
        boolean hoverPrev = mouseX >= gridX && mouseX < gridX + 18 && mouseY >= sliceY && mouseY < sliceY + 16;
        boolean hoverNext = mouseX >= gridX + gridW - 18 && mouseX < gridX + gridW && mouseY >= sliceY && mouseY < sliceY + 16;
        DorleLixConfigScreen.renderVanillaButton(graphics, font, gridX, sliceY, 18, 16, "<", hoverPrev, slice > 0, 0xFFFFFFFF, 0);
        DorleLixConfigScreen.renderVanillaButton(graphics, font, gridX + gridW - 18, sliceY, 18, 16, ">", hoverNext, slice < SIZE - 1, 0xFFFFFFFF, 0);
        String sliceLabel = slice == 0 ? "Slice 1/7 (front)" : "Slice " + (slice + 1) + "/" + SIZE;
        DorleLixConfigScreen.drawCenteredText(graphics, font, DorleLixConfigScreen.text(sliceLabel), gridX + gridW / 2, sliceY + 4, 0xFFFFFFFF);

        renderGrid(graphics, mouseX, mouseY);

        // Tools. A viewer has no palette.
        for (int i = 0; i < TOOLS.length && !viewOnly; i++) {
            int ty = gridY + i * (toolH + 2);
            boolean hover = mouseX >= toolX && mouseX < toolX + toolW && mouseY >= ty && mouseY < ty + toolH;
            // Copy to next is drawn inactive on the last slice. applyTool also ignores it there.
            boolean active = i != 6 || slice < SIZE - 1;
            DorleLixConfigScreen.renderVanillaButton(graphics, font, toolX, ty, toolW, toolH, TOOLS[i], hover, active, i == 7 ? 0xFFFF7777 : 0xFFFFFFFF, 0);
        }

        renderView(graphics);

        // Status line, just above the footer
        if (!status.isEmpty()) DorleLixConfigScreen.drawCenteredText(graphics, font, DorleLixConfigScreen.text(status), width / 2, height - FOOTER_H - 11, statusColor);

        // Footer
        DorleLixConfigScreen.fillRect(graphics, 0, height - FOOTER_H, width, height, 0xFA141418);
        DorleLixConfigScreen.fillRect(graphics, 0, height - FOOTER_H + 1, width, height - FOOTER_H + 2, 0xFF35353D);
        List<Btn> buttons = footerButtons();
        int bw = footerButtonWidth(buttons.size());
        int total = bw * buttons.size() + 6 * (buttons.size() - 1);
        int bx = (width - total) / 2;
        int by = height - FOOTER_H + (FOOTER_H - 20) / 2;
        for (Btn b : buttons) {
            boolean hover = mouseX >= bx && mouseX < bx + bw && mouseY >= by && mouseY < by + 20;
            DorleLixConfigScreen.renderVanillaButton(graphics, font, bx, by, bw, 20, b.label, hover, true, b.color, 0);
            bx += bw + 6;
        }
    }

    private void renderGrid(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int gridW = cell * SIZE;
        int color = shapeColor();
        DorleLixConfigScreen.fillRect(graphics, gridX - 1, gridY - 1, gridX + gridW + 1, gridY + gridW + 1, 0xFF000000);

        int[] hover = cellAt(mouseX, mouseY);
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                int x = column - HALF;
                int y = HALF - row;
                int x1 = gridX + column * cell;
                int y1 = gridY + row * cell;
                boolean origin = x == 0 && y == 0 && slice == 0;
                boolean on = get(x, y, slice);

                // Faint checkerboard, so empty space still reads as a grid.
                int fill = ((row + column) % 2 == 0) ? 0xFF26262C : 0xFF2E2E36;
                DorleLixConfigScreen.fillRect(graphics, x1, y1, x1 + cell - 1, y1 + cell - 1, fill);

                // Ghost of the cell on the slice before this one.
                if (!on && slice > 0 && get(x, y, slice - 1)) {
                    // Only empty cells show the ghost, so a filled cell always reads as filled.
                    DorleLixConfigScreen.fillRect(graphics, x1 + cell / 3, y1 + cell / 3, x1 + cell - 1 - cell / 3, y1 + cell - 1 - cell / 3, 0x60FFFFFF);
                }

                if (on) DorleLixConfigScreen.fillRect(graphics, x1 + 1, y1 + 1, x1 + cell - 2, y1 + cell - 2, origin ? 0xFFFFAA00 : color);

                if (x == 0 && y == 0) {
                    int midX = x1 + (cell - 1) / 2, midY = y1 + (cell - 1) / 2;
                    DorleLixConfigScreen.fillRect(graphics, midX - 1, midY, midX + 2, midY + 1, 0xFF000000);
                    DorleLixConfigScreen.fillRect(graphics, midX, midY - 1, midX + 1, midY + 2, 0xFF000000);
                }
                if (hover != null && hover[0] == x && hover[1] == y) DorleLixConfigScreen.fillRect(graphics, x1, y1, x1 + cell - 1, y1 + cell - 1, 0x40FFFFFF);
            }
        }
    }

    private int shapeColor() {
        String hex = DorleLixConfig.client().outlineColor;
        try {
            String clean = hex.startsWith("#") ? hex.substring(1) : hex;
            // The colour is forced opaque. A missing or unparsable colour falls back to the
            // default.
            return 0xFF000000 | (Integer.parseInt(clean, 16) & 0xFFFFFF);
        } catch (RuntimeException ignored) {
            return 0xFF4DD9FF;
        }
    }

    // -- 3D preview --------------------------------------------------------

    private record Quad(double depth, double[] xs, double[] ys, int color) {}

    private static final int[][] NORMALS = {{0, 1, 0}, {0, -1, 0}, {1, 0, 0}, {-1, 0, 0}, {0, 0, 1}, {0, 0, -1}};
    private static final float[] SHADE = {1.0f, 0.45f, 0.72f, 0.72f, 0.60f, 0.88f};

    private double cosYaw, sinYaw, cosPitch, sinPitch, scale, centerX, centerY;

    private double[] project(double x, double y, double z) {
        double x1 = x * cosYaw + z * sinYaw;
        double z1 = -x * sinYaw + z * cosYaw;
        double y2 = y * cosPitch + z1 * sinPitch;
        double z2 = -y * sinPitch + z1 * cosPitch;
        return new double[] {centerX + x1 * scale, centerY - y2 * scale, z2};
    }

    private double facing(int[] n) {
        double z1 = -n[0] * sinYaw + n[2] * cosYaw;
        // Only the depth component of the rotated normal is computed, because that is all the
        // culling needs.
        return -n[1] * sinPitch + z1 * cosPitch;
    }

    private void renderView(GuiGraphicsExtractor graphics) {
        // The whole view is skipped when the leftover width or height is under 60 px.
        if (viewW < 60 || viewH < 60) return;
        DorleLixConfigScreen.fillRect(graphics, viewX, viewY, viewX + viewW, viewY + viewH, 0xFF000000);
        DorleLixConfigScreen.fillRect(graphics, viewX + 1, viewY + 1, viewX + viewW - 1, viewY + viewH - 1, 0xFF18181E);

        double h = HALF + 0.5;
        int base = shapeColor();

        // The projection only depends on rotation, slice, colour, view size and
        // cells, so it is rebuilt only when one of those changed and replayed
        // from the cached rects every frame.
        if (viewDirty(base)) buildView(base);
        DorleLixConfigScreen.enableScissor(graphics, viewX + 1, viewY + 1, viewX + viewW - 1, viewY + viewH - 1);
        int[] r = rects.data;
        for (int i = 0; i < rects.size; i += 5) DorleLixConfigScreen.fillRect(graphics, r[i], r[i + 1], r[i + 2], r[i + 3], r[i + 4]);
        // The label is text, so it is placed with a single projection and
        // drawn outside the cached rects.
        double[] label = project(0, -h - 0.8, -h);
        DorleLixConfigScreen.disableScissor(graphics);

        // The label is only drawn while it lies inside the view vertically.
        if (label[1] < viewY + viewH - 10 && label[1] > viewY) DorleLixConfigScreen.drawCenteredText(graphics, font, DorleLixConfigScreen.text("front").copy().withStyle(ChatFormatting.GRAY), (int) label[0], (int) label[1], 0xFF888888);
        DorleLixConfigScreen.drawText(graphics, font, DorleLixConfigScreen.text("Drag to rotate").copy().withStyle(ChatFormatting.DARK_GRAY), viewX + 4, viewY + 4, 0xFF666666);
        int count = cells.cardinality();
        DorleLixConfigScreen.drawText(graphics, font, DorleLixConfigScreen.text(count + (count == 1 ? " block" : " blocks")).copy().withStyle(ChatFormatting.GRAY), viewX + 4, viewY + viewH - 12, 0xFFAAAAAA);
    }

    /**
     * The finished preview drawing, boiled down to what the screen actually
     * consumes: solid rects, one colour each.
     */
    private static final class RectList {
        /** Packed x0,y0,x1,y1,argb — five ints per rect. */
        int[] data = new int[4096];
        int size;

        void add(int x0, int y0, int x1, int y1, int color) {
            // Horizontally adjacent runs of one colour become one rect.
            if (size >= 5 && data[size - 5 + 2] == x0 && data[size - 5 + 1] == y0
                    && data[size - 5 + 3] == y1 && data[size - 1] == color) {
                data[size - 5 + 2] = x1;
                return;
            }
            // Capacity doubles when full. size counts ints, not rects, so it always grows by 5.
            if (size + 5 > data.length) data = Arrays.copyOf(data, data.length * 2);
            data[size++] = x0;
            data[size++] = y0;
            data[size++] = x1;
            data[size++] = y1;
            data[size++] = color;
        }
    }

    private final RectList rects = new RectList();

    // Everything the cached projection depends on.
    private float builtYaw = Float.NaN, builtPitch;
    private int builtSlice = -1, builtColor;
    private int builtViewX, builtViewY, builtViewW, builtViewH;
    /**
     * A copy rather than a reference to cells, because painting changes cells in place and a
     * shared BitSet would always compare equal.
     */
    private final BitSet builtCells = new BitSet(SIZE * SIZE * SIZE);

    private boolean viewDirty(int color) {
        return builtYaw != yaw || builtPitch != pitch || builtSlice != slice
                || builtColor != color || builtViewX != viewX || builtViewY != viewY
                || builtViewW != viewW || builtViewH != viewH
                || !builtCells.equals(cells);
    }

    private void buildView(int base) {
        builtYaw = yaw;
        builtPitch = pitch;
        builtSlice = slice;
        builtColor = base;
        builtViewX = viewX;
        builtViewY = viewY;
        builtViewW = viewW;
        builtViewH = viewH;
        builtCells.clear();
        builtCells.or(cells);
        // Only the count is reset, so the grown array is reused across rebuilds.
        rects.size = 0;
        cosYaw = Math.cos(Math.toRadians(yaw));
        sinYaw = Math.sin(Math.toRadians(yaw));
        cosPitch = Math.cos(Math.toRadians(pitch));
        sinPitch = Math.sin(Math.toRadians(pitch));
        // The model spans 7 blocks, and the divisor 12.95 leaves room around it. A view whose
        // smaller side is 259 px gives 20 px per block.
        scale = Math.min(viewW, viewH) / (SIZE * 1.85);
        centerX = viewX + viewW / 2.0;
        // Lifted a little so the box clears the heading over the view.
        centerY = viewY + viewH / 2.0 + 4;

        double h = HALF + 0.5;
        drawBox(-h, -h, -h, h, h, h, 0xFF3A3A46);

        List<Quad> quads = new ArrayList<>();
        for (int i = cells.nextSetBit(0); i >= 0; i = cells.nextSetBit(i + 1)) {
            int x = CustomShape.rightOf(i);
            int y = CustomShape.upOf(i);
            int z = CustomShape.forwardOf(i);
            boolean origin = x == 0 && y == 0 && z == 0;
            int color = origin ? 0xFFFFAA00 : base;
            // The current slice and the origin are opaque, while other slices are drawn partly
            // see-through.
            int alpha = (z == slice || origin) ? 0xFF : 0xB0;
            // z runs from 0 to 6 while x and y run from -3 to 3. Subtracting h - 0.5 = 3 centres
            // the slices in the box, so slice 0 sits at cz = -3.
            double cx = x, cy = y, cz = z - h + 0.5;

            for (int n = 0; n < NORMALS.length; n++) {
                int[] normal = NORMALS[n];
                int nx = x + normal[0], ny = y + normal[1], nz = z + normal[2];
                // Faces against a filled neighbour inside the box are never seen, so they are
                // skipped. Neighbours outside the box count as empty.
                if (CustomShape.inBox(nx, ny, nz) && get(nx, ny, nz)) continue;
                // facing is the depth part of the rotated normal. A value of zero or more means
                // the face is edge-on or turned away, so it is culled.
                if (facing(normal) >= 0) continue;

                quads.add(face(cx, cy, cz, normal, shade(color, SHADE[n], alpha)));
            }
        }
        // Painter's algorithm: farthest first, so nearer faces draw on top.
        quads.sort((a, b) -> Double.compare(b.depth, a.depth));
        for (Quad quad : quads) {
            // First the whole face is filled in a near-black with the face's own alpha. Then an
            // 82% inset is drawn in the face colour, which leaves a dark outline around each face.
            fillQuad(quad.xs, quad.ys, (quad.color & ~0xFFFFFF) | 0xA0A0E);
            double[][] inset = inset(quad.xs, quad.ys, 0.82);
            fillQuad(inset[0], inset[1], quad.color);
        }

        // This matches the cell centres at cz = z - 3. Slice 2, for example, is outlined from z =
        // -1.5 to -0.5.
        double front = slice - h;
        drawBox(-h, -h, front, h, h, front + 1, 0xC0FFDD55);
    }

    private Quad face(double cx, double cy, double cz, int[] n, int color) {
        int[] a, b;
        if (n[0] != 0) { a = new int[] {0, 1, 0}; b = new int[] {0, 0, 1}; }
        else if (n[1] != 0) { a = new int[] {1, 0, 0}; b = new int[] {0, 0, 1}; }
        else { a = new int[] {1, 0, 0}; b = new int[] {0, 1, 0}; }
        double fx = cx + n[0] * 0.5, fy = cy + n[1] * 0.5, fz = cz + n[2] * 0.5;
        double[][] corners = {
                project(fx - a[0] * 0.5 - b[0] * 0.5, fy - a[1] * 0.5 - b[1] * 0.5, fz - a[2] * 0.5 - b[2] * 0.5),
                project(fx + a[0] * 0.5 - b[0] * 0.5, fy + a[1] * 0.5 - b[1] * 0.5, fz + a[2] * 0.5 - b[2] * 0.5),
                project(fx + a[0] * 0.5 + b[0] * 0.5, fy + a[1] * 0.5 + b[1] * 0.5, fz + a[2] * 0.5 + b[2] * 0.5),
                project(fx - a[0] * 0.5 + b[0] * 0.5, fy - a[1] * 0.5 + b[1] * 0.5, fz - a[2] * 0.5 + b[2] * 0.5)
        };
        double[] xs = new double[4], ys = new double[4];
        for (int i = 0; i < 4; i++) { xs[i] = corners[i][0]; ys[i] = corners[i][1]; }
        // All faces of one cube share the cube centre's depth. The tiny bias breaks that tie by
        // how squarely each face points at the viewer. At 0.001 it stays far below the 1.0 spacing
        // between neighbouring cells.
        double depth = project(cx, cy, cz)[2] - 0.001 * facing(n);
        return new Quad(depth, xs, ys, color);
    }

    private static int shade(int color, float factor, int alpha) {
        int r = (int) (((color >> 16) & 0xFF) * factor);
        int g = (int) (((color >> 8) & 0xFF) * factor);
        int b = (int) ((color & 0xFF) * factor);
        return (alpha << 24) | (r << 16) | (g << 8) | b;
    }

    private static double[][] inset(double[] xs, double[] ys, double factor) {
        double mx = (xs[0] + xs[1] + xs[2] + xs[3]) / 4.0;
        double my = (ys[0] + ys[1] + ys[2] + ys[3]) / 4.0;
        double[] ox = new double[4], oy = new double[4];
        for (int i = 0; i < 4; i++) {
            ox[i] = mx + (xs[i] - mx) * factor;
            oy[i] = my + (ys[i] - my) * factor;
        }
        return new double[][] {ox, oy};
    }

    /** Scanline fill for the quad — good enough for the small preview quads. */
    private void fillQuad(double[] xs, double[] ys, int color) {
        double minX = Math.min(Math.min(xs[0], xs[1]), Math.min(xs[2], xs[3]));
        double maxX = Math.max(Math.max(xs[0], xs[1]), Math.max(xs[2], xs[3]));
        for (int column = (int) Math.floor(minX); column < (int) Math.ceil(maxX); column++) {
            double x = column + 0.5;
            double top = Double.MAX_VALUE, bottom = -Double.MAX_VALUE;
            for (int i = 0; i < 4; i++) {
                double x0 = xs[i], y0 = ys[i], x1 = xs[(i + 1) % 4], y1 = ys[(i + 1) % 4];
                // Only edges that span the column centre count. Vertical edges are skipped as
                // well, which also keeps the division below from dividing by zero.
                if (x < Math.min(x0, x1) || x > Math.max(x0, x1) || x0 == x1) continue;
                double y = y0 + (y1 - y0) * (x - x0) / (x1 - x0);
                top = Math.min(top, y);
                bottom = Math.max(bottom, y);
            }
            int y0 = (int) Math.round(top), y1 = (int) Math.round(bottom);
            // Columns that round to no height add nothing.
            if (top <= bottom && y1 > y0) rects.add(column, y0, column + 1, y1, color);
        }
    }

    private void drawBox(double x0, double y0, double z0, double x1, double y1, double z1, int color) {
        double[][] p = new double[8][];
        for (int i = 0; i < 8; i++) {
            // Bit 0 of i picks x, bit 1 picks y and bit 2 picks z. Each edge below joins two
            // corners that differ in exactly one bit.
            p[i] = project((i & 1) == 0 ? x0 : x1, (i & 2) == 0 ? y0 : y1, (i & 4) == 0 ? z0 : z1);
        }
        int[][] edges = {{0, 1}, {2, 3}, {4, 5}, {6, 7}, {0, 2}, {1, 3}, {4, 6}, {5, 7}, {0, 4}, {1, 5}, {2, 6}, {3, 7}};
        for (int[] edge : edges) drawLine(p[edge[0]][0], p[edge[0]][1], p[edge[1]][0], p[edge[1]][1], color);
    }

    private void drawLine(double x0, double y0, double x1, double y1, int color) {
        // There is one step per pixel along the longer axis, and at least one, so t never divides
        // by zero.
        int steps = (int) Math.max(1, Math.ceil(Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0))));
        // Near-vertical and near-horizontal lines become one rect each instead of a rect per step.
        if (Math.abs(x1 - x0) < 0.5) { // vertical: a rect instead of one per pixel
            int x = (int) Math.round(x0);
            rects.add(x, (int) Math.round(Math.min(y0, y1)), x + 1, (int) Math.round(Math.max(y0, y1)) + 1, color);
            return;
        }
        if (Math.abs(y1 - y0) < 0.5) {
            int y = (int) Math.round(y0);
            rects.add((int) Math.round(Math.min(x0, x1)), y, (int) Math.round(Math.max(x0, x1)) + 1, y + 1, color);
            return;
        }
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;
            int x = (int) Math.round(x0 + (x1 - x0) * t);
            int y = (int) Math.round(y0 + (y1 - y0) * t);
            rects.add(x, y, x + 1, y + 1, color);
        }
    }
}
