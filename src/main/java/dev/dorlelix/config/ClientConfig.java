/*
 * Holds player-side settings for shape choice, scrolling, the HUD and preview rendering, plus
 * hidden shape ids and the player's own custom shapes. sanitise() is meant to run on these public
 * fields after they are filled in; it clamps numbers, restores missing values and trims the shape
 * list.
 */
package dev.dorlelix.config;

import dev.dorlelix.shape.CustomShape;
import dev.dorlelix.shape.ShapeType;

import java.util.ArrayList;
import java.util.List;

public class ClientConfig {
    public String shape = ShapeType.SHAPELESS.getId();
    public int sizeStep = 0;
    public boolean requireSneakToCycle = true;
    public int scrollCooldownTicks = 3;
    public boolean logScrollEvents = false;
    public boolean cancelHotbarScroll = true;

    public boolean showHud = true;
    public int hudLingerTicks = 40;
    public boolean hudCompactList = false;
    /** Pixel offset of the HUD. */
    public int hudOffsetX = 6;
    public int hudOffsetY = 6;

    public boolean renderOutline = true;
    public boolean renderFill = true;
    public boolean fillWithShaders = false;
    public boolean renderThroughBlocks = true;
    public String outlineColor = "#4DD9FF";
    public float outlineAlpha = 0.9f;
    public float fillAlpha = 0.18f;
    public float lineWidth = 2.5f;

    public int previewRefreshTicks = 2;

    /** Shape ids hidden from the player's shape list. */
    public List<String> hiddenShapes = new ArrayList<>();

    /** Custom shapes the player built; shared ones live in the server config. */
    public List<CustomShape> customShapes = new ArrayList<>();

    public static final int MAX_CUSTOM_SHAPES = 64;

    /**
     * Clamps each number into its range, for example a lineWidth of 12 becomes 8.0. Custom shapes
     * go through the same cleaning as the server's shared shapes, capped at 64.
     */
    public void sanitise() {
        hudLingerTicks = clamp(hudLingerTicks, 0, 200);
        scrollCooldownTicks = clamp(scrollCooldownTicks, 0, 20);
        outlineAlpha = clamp(outlineAlpha, 0.05f, 1.0f);
        fillAlpha = clamp(fillAlpha, 0.0f, 1.0f);
        lineWidth = clamp(lineWidth, 1.0f, 8.0f);
        previewRefreshTicks = clamp(previewRefreshTicks, 1, 20);
        if (hiddenShapes == null) {
            hiddenShapes = new ArrayList<>();
        }
        customShapes = ServerConfig.cleanShapes(customShapes, MAX_CUSTOM_SHAPES);
        // Accepts six hex digits with an optional leading '#', so "4dd9ff" is kept; anything else,
        // including null, falls back to the default colour.
        if (outlineColor == null || !outlineColor.matches("#?[0-9a-fA-F]{6}")) {
            outlineColor = "#4DD9FF";
        }
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }
}
