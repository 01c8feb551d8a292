// Stand-in for Minecraft's Font (the host's, not the mod's): a fixed-width font, 6 GUI pixels a character, 8 high.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public static final int CHAR_WIDTH = 6;

    public int width(String text) {
        // Six per character; Minecraft's glyph widths vary.
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
