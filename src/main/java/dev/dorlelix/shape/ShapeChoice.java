package dev.dorlelix.shape;

import java.util.BitSet;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * A toolbar choice: {@link ShapeType#DISABLED}, a {@link ShapeType#isBuiltIn() built-in} shape,
 * or a custom shape with a {@linkplain #source() source} and (for another player's shapes) an
 * {@linkplain #owner() owner}.
 *
 * <p>A choice has two identities:
 * <ul>
 *   <li>{@link #filterKey(String)} — how {@code disabled_shapes} / permissions / the server's
 *       authored set name a shape; and</li>
 *   <li>{@link #key()} — a <b>per-source instance</b> identity, so two shapes that share a name
 *       still select separately. A player's own shape is {@code mine:<name>}; the server's is
 *       {@code server:<name>}; another player's, {@code player:<owner>/<name>}.</li>
 * </ul>
 * A player's own shape carries no {@linkplain #owner() owner}, so its
 * {@linkplain #filterKey(String) filter key} depends on the looker's name.
 */
public final class ShapeChoice {

    /**
     * The same prefix forms both the key and the filter key of a server shape.
     */
    public static final String SERVER_PREFIX = "server:";
    /**
     * This prefix is used only in key(). The filter key of a player's own shape uses
     * "player:<self>/" instead.
     */
    public static final String PLAYER_PREFIX = "mine:";

    /** Where a custom shape comes from. */
    public enum Source {
        BUILT_IN,
        /** built server side, filter key is {@code server:<name>} */
        SERVER,
        /** the player's own, filter key is {@code player:<self>/<name>} */
        PLAYER,
        /** decoded from a wire id, no name */
        WIRE,
        /** another player's shape sent by a server, filter key is {@code player:<owner>/<name>} */
        OTHER
    }

    /** The disabled built-in choice. */
    public static final ShapeChoice DISABLED = new ShapeChoice(ShapeType.DISABLED, null, null, Source.BUILT_IN);

    private final ShapeType type;
    @Nullable
    private final String name;
    @Nullable
    private final String owner;
    @Nullable
    private final BitSet cells;
    private final Source source;

    private ShapeChoice(ShapeType type, @Nullable String name, @Nullable BitSet cells, Source source) {
        this(type, name, null, cells, source);
    }

    private ShapeChoice(
        ShapeType type, @Nullable String name, @Nullable String owner, @Nullable BitSet cells, Source source
    ) {
        this.type = type;
        this.name = name;
        this.owner = owner;
        this.cells = cells;
        this.source = source;
    }

    /** A built-in preset. */
    public static ShapeChoice of(ShapeType type) {
        // DISABLED always maps to the shared constant.
        return type == ShapeType.DISABLED ? DISABLED : new ShapeChoice(type, null, null, Source.BUILT_IN);
    }

    /** A custom shape authored on the server. */
    public static ShapeChoice shared(CustomShape shape) {
        return new ShapeChoice(ShapeType.CUSTOM, shape.name, shape.cells(), Source.SERVER);
    }

    /** A custom shape the player authored. */
    public static ShapeChoice personal(CustomShape shape) {
        return new ShapeChoice(ShapeType.CUSTOM, shape.name, shape.cells(), Source.PLAYER);
    }

    /** A custom shape authored by another player, as a server shared it. */
    public static ShapeChoice other(String owner, String name, BitSet cells) {
        // The cells are cloned, so later changes to the caller's BitSet do not alter this choice.
        return new ShapeChoice(ShapeType.CUSTOM, name, owner, (BitSet) cells.clone(), Source.OTHER);
    }

    /**
     * Decodes a wire id (see {@link #wireId()}). Anything unrecognised is {@link #DISABLED} so a
     * stale or hostile id never resolves to a shape.
     */
    public static ShapeChoice fromWire(String id) {
        // A "c:" id carries encoded cells. If decoding fails the result is DISABLED. A wire choice
        // has no name and no owner.
        if (id != null && id.startsWith("c:")) {
            BitSet cells = CustomShape.decode(id.substring("c:".length()));
            return cells != null ? new ShapeChoice(ShapeType.CUSTOM, null, cells, Source.WIRE) : DISABLED;
        }
        // byId never returns CUSTOM, so a bare "custom" id, or a null id, becomes DISABLED.
        ShapeType type = ShapeType.byId(id, ShapeType.DISABLED);
        return of(type);
    }

    public ShapeType type() {
        return type;
    }

    /** Where this choice came from. */
    public Source source() {
        return source;
    }

    /** Is this any custom shape? */
    public boolean isCustom() {
        return type == ShapeType.CUSTOM;
    }

    public boolean isActive() {
        return type.isActive();
    }

    /** The shape's name, or null for a built-in or a wire shape. */
    @Nullable
    public String name() {
        return name;
    }

    /** Who authored this shape, or null unless it is another player's. */
    @Nullable
    public String owner() {
        return owner;
    }

    /**
     * The identity {@code disabled_shapes}, permissions and the server's authored set all use.
     * {@code self} is the looker's username, needed because their own shape carries no owner.
     */
    public String filterKey(String self) {
        return switch (source) {
            case SERVER -> SERVER_PREFIX + name;
            // The owner is null for the player's own shapes, so the looker's name fills that slot.
            case PLAYER -> "player:" + self + "/" + name;
            case OTHER -> "player:" + owner + "/" + name;
            // BUILT_IN and WIRE use the type id, so every wire custom shape filters as "custom".
            default -> type.getId();
        };
    }

    /** A defensive copy of the shape, or null for a built-in. */
    @Nullable
    public BitSet cells() {
        // The BitSet is cloned so callers cannot change this choice's cells.
        return cells != null ? (BitSet) cells.clone() : null;
    }

    /**
     * The per-source identity — unique across every source, unlike {@link #filterKey}, but, for
     * the player's own shapes, still per-player. See the class doc for why both exist.
     */
    public String key() {
        return switch (source) {
            case SERVER -> SERVER_PREFIX + name;
            case PLAYER -> PLAYER_PREFIX + name;
            // Two wire shapes with the same cells share one key.
            case WIRE -> wireId();
            case OTHER -> "player:" + owner + "/" + name;
            default -> type.getId();
        };
    }

    /** The id this choice travels under on the wire. */
    public String wireId() {
        // Only the cells reach the wire; name, owner and source are dropped. Decoding the result
        // gives a WIRE choice.
        return cells == null ? type.getId() : new CustomShape("", cells).wireId();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ShapeChoice that)) {
            return false;
        }
        // Source and owner both count, so the same cells from two sources are unequal. BitSet
        // equality compares the set bits.
        return type == that.type
            && source == that.source
            && Objects.equals(name, that.name)
            && Objects.equals(owner, that.owner)
            && Objects.equals(cells, that.cells);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, source, name, owner, cells);
    }

    @Override
    public String toString() {
        return key();
    }
}
