/*
 * Draws a small bordered panel at the configured HUD offset that names the active shape, lists
 * every available shape while cycle mode runs (unless the compact list is set), and adds an
 * optional size line and a status line. render first collects the text rows, then measures the
 * widest one to size the panel, then fills the background and border and draws each row.
 * statusLine picks the last row by checking conditions in a fixed priority order. Nothing is drawn
 * when the HUD is switched off, shouldDrawHud is false, there is no player, or screenOpen reports
 * true.
 */
package dev.dorlelix.client;

import dev.dorlelix.config.ClientConfig;
import dev.dorlelix.config.ServerConfig;
import dev.dorlelix.config.DorleLixConfig;
import dev.dorlelix.enchant.DeepHarvest;
import dev.dorlelix.shape.MiningTool;
import dev.dorlelix.shape.ShapeChoice;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Screen-space overlay: a small panel showing which shape is active and, while cycle mode is
 * active, the whole list with the current choice marked.
 */
public final class ShapeHud {

    private static final int PADDING = 4;
    private static final int LINE_HEIGHT = 10;
    /**
     * Colours are packed ARGB with alpha in the top byte, so the background is partly transparent
     * and the border and selected-row tint are fainter still.
     */
    private static final int BACKGROUND = 0x90_10_10_14;
    private static final int BORDER = 0x40_FF_FF_FF;
    private static final int SELECTED_ROW = 0x40_22_B8_E0;
    private static final String MARKER = ">";

    private ShapeHud() {
    }

    private static Component textComponent(String value) {
        return Component.literal(value);
    }

    private static Component translatable(String key) {
        return Component.translatable(key);
    }

    private static Component translatable(String key, Object... args) {
        return Component.translatable(key, args);
    }

    /** Display name of a choice: a custom shape's own name, or its type's translated name. */
    public static Component label(ShapeChoice choice) {
        // A custom choice with no name falls back to its type's translated name.
        if (choice.isCustom() && choice.name() != null) {
            return textComponent(choice.name());
        }
        return translatable(choice.type().getTranslationKey());
    }

    /** One panel line: its text, whether the marker stands beside it, and the row tint. */
    private record Row(Component text, boolean marker, boolean highlight) {
        static Row plain(Component text) {
            return new Row(text, false, false);
        }
    }

    /**
     * All rows are built before anything is drawn, because the panel's width and height depend on
     * every row.
     */
    public static void render(GuiGraphicsExtractor graphics) {
        ClientConfig config = DorleLixConfig.client();
        if (!config.showHud || !DorleLixClient.shouldDrawHud()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || DorleLixClient.screenOpen(mc)) {
            return;
        }

        ShapeChoice active = DorleLixClient.currentShape();
        Font font = mc.font;

        // While cycling, show the full list with the current entry marked and highlighted,
        // unless the compact display is configured.
        boolean listing = DorleLixClient.isCycleModeActive() && !config.hudCompactList;
        List<Row> rows = new ArrayList<>();
        // The title row always comes first, and the status row always comes last, so the panel has
        // at least three rows.
        rows.add(Row.plain(textComponent("DorleLix").copy().withStyle(ChatFormatting.GRAY)));

        if (listing) {
            for (ShapeChoice choice : DorleLixClient.availableShapes()) {
                // Only the entry equal to the active choice gets the marker and the tint; it shows
                // AQUA when active and WHITE otherwise, and all other entries are dark grey.
                boolean current = choice.equals(active);
                Component text = label(choice).copy().withStyle(current
                        ? (choice.isActive() ? ChatFormatting.AQUA : ChatFormatting.WHITE)
                        : ChatFormatting.DARK_GRAY);
                rows.add(new Row(text, current, current));
            }
        } else {
            Component text = label(active).copy().withStyle(active.isActive() ? ChatFormatting.AQUA : ChatFormatting.DARK_GRAY);
            rows.add(new Row(text, false, false));
        }

        // Size readout, when there is one.
        String size = DorleLixClient.sizeLabel();
        if (size != null) {
            rows.add(Row.plain(translatable("dorlelix.hud.size", size).copy()
                    .withStyle(DorleLixClient.isSizeModeActive() ? ChatFormatting.GOLD : ChatFormatting.GRAY)));
        }

        rows.add(Row.plain(statusLine(active, config, listing)));

        // The marker column is reserved only while listing, so compact text starts right at the
        // padding. It is the marker's width plus a three-pixel gap.
        int gutter = listing ? font.width(MARKER) + 3 : 0;
        int textWidth = 0;
        for (Row row : rows) {
            textWidth = Math.max(textWidth, font.width(row.text()));
        }
        int panelWidth = textWidth + gutter + PADDING * 2;
        // The trailing 2 trims the unused gap under the last line; with three rows this gives 3 *
        // 10 + 8 - 2 = 36 pixels.
        int panelHeight = (rows.size() * LINE_HEIGHT + PADDING * 2) - 2;
        int x = config.hudOffsetX;
        int y = config.hudOffsetY;

        fillRect(graphics, x, y, x + panelWidth, y + panelHeight, BACKGROUND);
        // The top and bottom strips span the full width, and the side strips run between them so
        // the corners are not filled twice.
        fillRect(graphics, x, y, x + panelWidth, y + 1, BORDER);
        fillRect(graphics, x, y + panelHeight - 1, x + panelWidth, y + panelHeight, BORDER);
        fillRect(graphics, x, y + 1, x + 1, y + panelHeight - 1, BORDER);
        fillRect(graphics, x + panelWidth - 1, y + 1, x + panelWidth, y + panelHeight - 1, BORDER);

        int lineY = y + PADDING;
        for (Row row : rows) {
            if (row.highlight()) {
                // The tint stays one pixel inside the border on each side and covers the line from
                // one pixel above the text to two pixels short of the next line.
                fillRect(graphics, x + 1, lineY - 1, x + panelWidth - 1, lineY + LINE_HEIGHT - 2, SELECTED_ROW);
            }
            if (row.marker()) {
                text(graphics, font, textComponent(MARKER), x + PADDING, lineY, 0xFF5FD8FF);
            }
            text(graphics, font, row.text(), x + PADDING + gutter, lineY, 0xFFFFFFFF);
            lineY += LINE_HEIGHT;
        }
    }

    private static void fillRect(GuiGraphicsExtractor graphics, int minX, int minY, int maxX, int maxY, int color) {
        graphics.fill(minX, minY, maxX, maxY, color);
    }

    private static void text(GuiGraphicsExtractor graphics, Font font, Component component, int x, int y, int color) {
        graphics.text(font, component, x, y, color, true);
    }

    /**
     * Checks run in priority order: mod missing on the server, listing, missing enchantment, size
     * mode, the block count while the key is held, and finally the cycle hint.
     */
    private static Component statusLine(ShapeChoice active, ClientConfig config, boolean listing) {
        if (DorleLixClient.isServerMissingMod()) {
            return translatable("dorlelix.hud.no_server").copy().withStyle(ChatFormatting.RED);
        }
        if (listing) {
            return translatable("dorlelix.hud.scrolling").copy().withStyle(ChatFormatting.DARK_GRAY);
        }
        ServerConfig rules = DorleLixConfig.rules();
        Minecraft mc = Minecraft.getInstance();
        if (rules.enchantRequired && active.isActive() && DorleLixClient.isKeyHeld() && mc.player != null) {
            // The tool shown is the one MiningTool picks for the targeted block, or the main-hand
            // item when there is no target.
            ItemStack preview = DorleLixClient.targetPos() != null
                    ? MiningTool.of(mc.player, DorleLixClient.targetPos())
                    : mc.player.getMainHandItem();
            // A level of zero or below means the tool lacks the required enchantment, so its name
            // from the server rules is shown in red.
            if (DeepHarvest.level(mc.level, preview) <= 0) {
                return translatable("dorlelix.hud.needs_enchant", rules.enchantName).copy().withStyle(ChatFormatting.RED);
            }
        }
        if (DorleLixClient.isSizeModeActive()) {
            return translatable("dorlelix.hud.sizing").copy().withStyle(ChatFormatting.DARK_GRAY);
        }
        if (active.isActive() && DorleLixClient.isKeyHeld()) {
            // An empty preview, for example with no block targeted, shows the no-target message
            // instead of a count of zero.
            int count = DorleLixClient.preview().size();
            return count > 0
                    ? translatable("dorlelix.hud.blocks", count).copy().withStyle(ChatFormatting.WHITE)
                    : translatable("dorlelix.hud.no_target").copy().withStyle(ChatFormatting.DARK_GRAY);
        }
        return translatable(config.requireSneakToCycle ? "dorlelix.hud.hint_sneak" : "dorlelix.hud.hint")
                .copy().withStyle(ChatFormatting.DARK_GRAY);
    }
}
