// Stand-in for Minecraft's GuiGraphicsExtractor (the host's, not the mod's): takes a frame's 2D drawing.
// Here it paints fills, text (fixed-width), item squares and scissors straight into a BufferedImage
// (drawn at SCALE image pixels per GUI pixel) and remembers the visible text, so a frame can be read or saved.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import javax.imageio.ImageIO;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    public static final int SCALE = 2;
    private static final java.awt.Font GLYPHS = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);

    /** A run of text as drawn: GUI position and string. */
    public record Text(int x, int y, String text) {
    }

    private final int width;
    private final int height;
    private final BufferedImage image;
    private final Graphics2D g;
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final List<Text> texts = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        System.setProperty("java.awt.headless", "true");
        this.width = width;
        this.height = height;
        this.image = new BufferedImage(width * SCALE, height * SCALE, BufferedImage.TYPE_INT_ARGB);
        this.g = image.createGraphics();
        g.scale(SCALE, SCALE);
        g.setFont(GLYPHS);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setClip(0, 0, width, height);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        int minX = Math.min(x1, x2);
        int minY = Math.min(y1, y2);
        g.setColor(new Color(color, true));
        g.fillRect(minX, minY, Math.max(x1, x2) - minX, Math.max(y1, y2) - minY);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        String s = text.getString();
        if ((color >>> 24) == 0 || s.isEmpty()) {
            return;
        }
        Rectangle visible = g.getClipBounds();
        if (visible.intersects(new Rectangle(x, y, font.width(s), 8))) {
            texts.add(new Text(x, y, s));
        }
        // Each piece takes its style's colour (keeping the given alpha); bold draws twice, one pixel apart.
        int[] at = {x};
        text.visit((style, piece) -> {
            int argb = style.color() != null && style.color().getColor() != null
                    ? (color & 0xFF000000) | style.color().getColor() : color;
            if (shadow) {
                // The shadow is the colour at a quarter brightness, one pixel down and right.
                int dark = (argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2);
                glyphs(piece, at[0] + 1, y + 1, dark, style.bold());
            }
            glyphs(piece, at[0], y, argb, style.bold());
            at[0] += font.width(piece);
        });
    }

    private void glyphs(String s, int x, int y, int color, boolean bold) {
        g.setColor(new Color(color, true));
        int i = 0;
        for (int cp : s.codePoints().toArray()) {
            String glyph = new String(Character.toChars(cp));
            g.drawString(glyph, x + i * Font.CHAR_WIDTH, y + 7);
            if (bold) {
                g.drawString(glyph, x + i * Font.CHAR_WIDTH + 1, y + 7);
            }
            i++;
        }
    }

    /** An item as a 16x16 square tinted from its name, with the name's first letter. */
    public void item(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        String name = stack.getHoverName().getString();
        int rgb = name.hashCode() & 0xFFFFFF | 0x404040;
        // Minecraft renders the item's model instead of this square.
        fill(x, y, x + 16, y + 16, 0xFF000000 | rgb);
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | (rgb & 0xFEFEFE) >> 1);
        glyphs(name.substring(0, 1), x + 5, y + 4, 0xFFFFFFFF, false);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle area = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        Rectangle current = scissors.isEmpty() ? new Rectangle(0, 0, width, height) : scissors.peek();
        Rectangle clipped = current.intersection(area);
        if (clipped.isEmpty()) {
            clipped = new Rectangle(x1, y1, 0, 0);
        }
        scissors.push(clipped);
        g.setClip(clipped);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("disableScissor without enableScissor");
        }
        scissors.pop();
        g.setClip(scissors.isEmpty() ? new Rectangle(0, 0, width, height) : scissors.peek());
    }

    /** Text drawn inside the visible area, in drawing order. */
    public List<Text> texts() {
        return texts;
    }

    /** Whether every scissor was closed again. */
    public boolean scissorsClosed() {
        return scissors.isEmpty();
    }

    public void save(Path file) throws IOException {
        Path parent = file.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        ImageIO.write(image, "png", file.toFile());
    }
}
