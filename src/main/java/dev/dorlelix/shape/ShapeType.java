package dev.dorlelix.shape;

import java.util.Locale;

/**
 * A mining shape chosen from the toolbar. A shape is anchored to the block the player
 * actually hit: {@link #DISABLED} is no shape at all, every other shape extends the dig
 * around that block.
 *
 * <p>Shapes are of two flavours, which {@link #getCategory()} captures:
 * <ul>
 *   <li>{@link Category#FLOOD flood} shapes grow outward from the clicked block and are
 *   bounded by the {@code maxBlocks} cap ({@link #LAYER}, {@link #COLUMN}, {@link #SHAPELESS});</li>
 *   <li>{@link Category#GEOMETRY geometric} shapes build a shape of an exact size relative to
 *   the origin ({@code plane_}/{@code cube_}/{@code tunnel_}/{@code staircase_}, {@link #CUSTOM}), bounded instead
 *    by {@code maxShapeBlocks}.</li>
 * </ul>
 */
public enum ShapeType {
    /**
     * Each id is the name used on the wire, by byId and in the translation keys, so renaming one
     * changes all of these.
     */
    DISABLED("disabled", Category.NONE),
    SHAPELESS("shapeless", Category.FLOOD),
    LAYER("layer", Category.FLOOD),
    COLUMN("column", Category.FLOOD),
    PLANE_3X3("plane_3x3", Category.GEOMETRY),
    PLANE_5X5("plane_5x5", Category.GEOMETRY),
    CUBE_3X3X3("cube_3x3x3", Category.GEOMETRY),
    TUNNEL_1X1("tunnel_1x1", Category.GEOMETRY),
    TUNNEL_3X3("tunnel_3x3", Category.GEOMETRY),
    STAIRCASE_UP("staircase_up", Category.GEOMETRY),
    STAIRCASE_DOWN("staircase_down", Category.GEOMETRY),
    /**
     * A player-drawn shape.
     */
    CUSTOM("custom", Category.GEOMETRY);

    /**
     * How a shape picks its blocks.
     */
    public enum Category {
        NONE,
        FLOOD,
        GEOMETRY
    }

    /**
     * The array is cached because values() returns a new array on every call.
     */
    private static final ShapeType[] VALUES = values();

    private final String id;
    private final Category category;

    ShapeType(String id, Category category) {
        this.id = id;
        this.category = category;
    }

    public String getId() {
        return id;
    }

    public Category getCategory() {
        return category;
    }

    /**
     * Translation key for the shape's display name.
     */
    public String getTranslationKey() {
        return "dorlelix.shape." + id;
    }

    /**
     * Translation key for the shape's tooltip description.
     */
    public String getDescriptionKey() {
        return "dorlelix.shape." + id + ".desc";
    }

    public boolean isActive() {
        return this != DISABLED;
    }

    /**
     * Is this a fixed preset?
     */
    public boolean isBuiltIn() {
        // This is true for DISABLED too; only CUSTOM is excluded.
        return this != CUSTOM;
    }

    /**
     * Looks up a built-in shape by its wire id, or {@code fallback} when unrecognised.
     * {@link #CUSTOM} is excluded, so an incoming "custom" id never resolves to it
     * (see {@link ShapeChoice#fromWire}).
     */
    public static ShapeType byId(String id, ShapeType fallback) {
        if (id != null) {
            // The id is trimmed and lower-cased with Locale.ROOT, so " Plane_3X3 " matches and
            // locale case rules play no part.
            String needle = id.trim().toLowerCase(Locale.ROOT);
            for (ShapeType type : VALUES) {
                if (type.isBuiltIn() && type.id.equals(needle)) {
                    return type;
                }
            }
        }
        return fallback;
    }
}
