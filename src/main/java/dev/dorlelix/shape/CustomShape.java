package dev.dorlelix.shape;

import java.util.ArrayList;
import java.util.Base64;
import java.util.BitSet;
import java.util.List;
import java.util.Locale;

/**
 * One custom shape: a name plus the cells the player drew.
 *
 * <p>The frame is 7x7x7 cells: right and up relative to the view ({@code -3..3} each)
 * and forward ({@code 0..6}). A shape always contains its origin cell. The cells are
 * parsed once and cached.</p>
 *
 * <p>On the wire a cell is the bit index: {@code i = f*49 + (up+3)*7 + (right+3)}.
 * The JSON file stores the {@code "right,up,forward"} strings.</p>
 */
public class CustomShape {
    /** Frame edge. */
    public static final int SIZE = 7;
    /**
     * 3, so each side runs -3..3.
     */
    public static final int HALF = SIZE / 2;
    /**
     * 343 cells, which are bits 0..342.
     */
    public static final int CELLS = SIZE * SIZE * SIZE;
    public static final int MAX_NAME_LENGTH = 32;

    /** Prefix of the wire and command form of a shape. */
    public static final String WIRE_PREFIX = "c:";

    /** Bytes the 343-bit set is stored in. */
    private static final int DATA_BYTES = 43;

    public String name = "Custom";

    /** Stored cells as {@code "right,up,forward"} strings. */
    public List<String> blocks = new ArrayList<>();

    /** Parsed cells, cached and not serialised. */
    private transient BitSet cells;

    /** Gson-only constructor. */
    public CustomShape() {
    }

    /** Builds a shape from a drawn set of {@link #index} bits. */
    public CustomShape(String name, BitSet cells) {
        this.name = name;
        setCells(cells);
    }

    public CustomShape copy() {
        return new CustomShape(name, cells());
    }

    // region coordinate math

    /** Index of a cell in the {@code 7x7x7} frame. */
    public static int index(int right, int up, int forward) {
        // The origin (0,0,0) is (0*7+3)*7+3 = 24, and the far corner (3,3,6) is (42+6)*7+6 = 342.
        return (forward * SIZE + (up + HALF)) * SIZE + (right + HALF);
    }

    public static boolean inBox(int right, int up, int forward) {
        return Math.abs(right) <= HALF && Math.abs(up) <= HALF && forward >= 0 && forward < SIZE;
    }

    /**
     * rightOf, upOf and forwardOf invert index only for 0..342. For example, 24 gives right 0, up
     * 0, forward 0.
     */
    public static int rightOf(int index) {
        return index % SIZE - HALF;
    }

    public static int upOf(int index) {
        return index / SIZE % SIZE - HALF;
    }

    public static int forwardOf(int index) {
        return index / (SIZE * SIZE);
    }

    // endregion

    /** The cells, INCLUDING the origin cell. Callers may mutate it freely. */
    public BitSet cells() {
        // Shapes built by Gson arrive with only the string list, so the bitset is parsed on first
        // use.
        if (cells == null) cells = parse(blocks);
        // Callers get a copy, so their changes never reach the cache. The origin is added on every
        // call, even if the stored strings lack it.
        BitSet copy = (BitSet) cells.clone();
        copy.set(index(0, 0, 0));
        return copy;
    }

    /**
     * Replaces the cells from a set of {@link #index} bits. Bits outside the frame
     * are dropped and the origin cell is always included.
     */
    public void setCells(BitSet value) {
        BitSet clean = new BitSet(CELLS);
        // Copying into a fresh set keeps later changes to value out of the cache.
        clean.or(value);
        // Clears bits from 343 upward. Math.max gives an empty range when nothing lies beyond the
        // frame, because clear rejects an end below its start.
        clean.clear(CELLS, Math.max(CELLS, clean.length()));
        clean.set(index(0, 0, 0));
        this.cells = clean;
        List<String> out = new ArrayList<>();
        // Strings are rebuilt in bit order: forward, then up, then right.
        for (int i = clean.nextSetBit(0); i >= 0; i = clean.nextSetBit(i + 1)) {
            out.add(rightOf(i) + "," + upOf(i) + "," + forwardOf(i));
        }
        this.blocks = out;
    }

    public int blockCount() {
        return cells().cardinality();
    }

    private static BitSet parse(List<String> blocks) {
        BitSet out = new BitSet(CELLS);
        if (blocks == null) return out;
        for (String entry : blocks) {
            if (entry == null) continue;
            // Spaces around commas are allowed, so " 1 , -2,3 " parses. Malformed or out-of-frame
            // entries are skipped without error.
            String[] parts = entry.trim().split("\\s*,\\s*");
            if (parts.length != 3) continue;
            try {
                int right = Integer.parseInt(parts[0]);
                int up = Integer.parseInt(parts[1]);
                int forward = Integer.parseInt(parts[2]);
                if (inBox(right, up, forward)) out.set(index(right, up, forward));
            } catch (NumberFormatException ignored) {
            }
        }
        return out;
    }

    /** The wire form: URL-safe Base64 of the little-endian bitset bytes, padding stripped. */
    public String encode() {
        // toByteArray drops trailing zero bytes. Padding to 43 bytes (344 bits hold 343) gives a
        // fixed 58-character result.
        byte[] raw = cells().toByteArray();
        byte[] padded = new byte[DATA_BYTES];
        System.arraycopy(raw, 0, padded, 0, Math.min(raw.length, DATA_BYTES));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(padded);
    }

    /**
     * Decodes the wire form into a bitset (origin cell included), or null when the
     * data is empty, too long or not valid Base64 of at most 43 bytes.
     */
    public static BitSet decode(String data) {
        // The length cap is checked before any decoding is attempted.
        if (data == null || data.isEmpty() || data.length() > 64) return null;
        try {
            byte[] raw = Base64.getUrlDecoder().decode(data);
            if (raw.length > DATA_BYTES) return null;
            // Input shorter than 43 bytes is accepted and leaves the higher cells empty.
            BitSet out = BitSet.valueOf(raw);
            out.clear(CELLS, Math.max(CELLS, out.length()));
            out.set(index(0, 0, 0));
            return out;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The wire and command form of this shape: {@code c:} plus {@link #encode()}. */
    public String wireId() {
        return WIRE_PREFIX + encode();
    }

    /** Whether the given cells equal this shape's cells. */
    public boolean sameCells(BitSet other) {
        return other != null && cells().equals(other);
    }

    // region names

    /**
     * A savable name: section signs turned into spaces, control characters, quotes and
     * backslashes removed, trimmed and capped.
     */
    public static String cleanName(String name) {
        if (name == null) return "";
        // Section signs would otherwise carry chat formatting codes into the name.
        String clean = name.replace('§', ' ').replaceAll("[\\p{Cntrl}\"\\\\]", "").trim();
        // Trimming again after the cut stops the cap from leaving a trailing space. The result may
        // be shorter than 32 or empty.
        if (clean.length() > MAX_NAME_LENGTH) clean = clean.substring(0, MAX_NAME_LENGTH).trim();
        return clean;
    }

    /**
     * Case and surrounding spaces are ignored. A null name never matches, not even another null.
     */
    public static boolean sameName(String a, String b) {
        return a != null && b != null
                && a.trim().toLowerCase(Locale.ROOT).equals(b.trim().toLowerCase(Locale.ROOT));
    }

    // endregion
}
