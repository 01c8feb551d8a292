/*
 * Tests CustomShape, which keeps a drawn shape as bits of a 7x7x7 frame numbered by index(x, y,
 * z). Cells read back by decode or cells() always include the origin. The tests cover the
 * base64url text that encode writes and decode reads, with wireId adding a c: prefix. They also
 * cover the lenient reading of the x,y,z strings in the public blocks list, and the trimming and
 * comparing of names.
 */
package dev.dorlelix.shape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.BitSet;

import org.junit.jupiter.api.Test;

// A drawn 7x7x7 shape: its wire form, the strings of its file form and its names.
class CustomShapeTest {

    @Test
    void wireFormRoundTripsTheCellsWithTheOrigin() {
        BitSet drawn = new BitSet();
        drawn.set(CustomShape.index(3, 3, 6));
        drawn.set(CustomShape.index(-3, -3, 0));
        drawn.set(400); // outside the frame
        CustomShape shape = new CustomShape("Corners", drawn);
        String data = shape.encode();
        // The 343 frame cells fill 43 bytes. Unpadded base64url writes 42 of them as 56 characters
        // and the last as 2, hence 58. Bit 400 lies past the frame and is not written.
        assertEquals(58, data.length());

        BitSet back = CustomShape.decode(data);
        BitSet expected = new BitSet();
        expected.set(CustomShape.index(3, 3, 6));
        expected.set(CustomShape.index(-3, -3, 0));
        expected.set(CustomShape.index(0, 0, 0));
        assertEquals(expected, back);
        // This holds although the constructor got bit 400 and no origin, so sameCells compares the
        // framed cells plus the origin.
        assertTrue(shape.sameCells(back));
        assertEquals("c:" + data, shape.wireId());
    }

    @Test
    void decodeRefusesBadDataAndFillsShortData() {
        assertNull(CustomShape.decode(null));
        assertNull(CustomShape.decode("A".repeat(65)));
        assertNull(CustomShape.decode("not base64!"));
        // 44 bytes is one more than the frame's 43, so data that long is refused even when every
        // bit is zero.
        assertNull(CustomShape.decode(Base64.getUrlEncoder().withoutPadding().encodeToString(new byte[44])));
        // One byte of bits 0 and 1: the origin is added, nothing else is read.
        BitSet shortData = CustomShape.decode(Base64.getUrlEncoder().withoutPadding().encodeToString(new byte[] {3}));
        assertEquals(BitSet.valueOf(new long[] {3L | 1L << CustomShape.index(0, 0, 0)}), shortData);
    }

    @Test
    void fileStringsParseLenientlyAndSkipBadEntries() {
        CustomShape loaded = new CustomShape();
        // Only the first entry counts. Spaces are trimmed, 4,0,0 is outside the frame, the x entry
        // is no number, 1,1 lacks a part and null is passed over.
        loaded.blocks = new ArrayList<>(Arrays.asList(" 1 , -2,3 ", "4,0,0", "x,1,1", "1,1", null));
        BitSet cells = loaded.cells();
        assertEquals(2, cells.cardinality());
        assertTrue(cells.get(CustomShape.index(1, -2, 3)));
        assertTrue(cells.get(CustomShape.index(0, 0, 0)));
        // Callers get a copy: changing it leaves the shape alone.
        cells.clear();
        assertEquals(2, loaded.blockCount());
    }

    @Test
    void cleanNameStripsFormattingQuotesAndControlsThenCaps() {
        assertEquals("c Red", CustomShape.cleanName("§c Red\"\\\n "));
        assertEquals("", CustomShape.cleanName(null));
        // The cut at 32 is trimmed again, so no trailing space is kept.
        assertEquals("a".repeat(31), CustomShape.cleanName("a".repeat(31) + " tail"));
        assertTrue(CustomShape.sameName(" ARCH ", "arch"));
        assertFalse(CustomShape.sameName(null, null));
    }
}
