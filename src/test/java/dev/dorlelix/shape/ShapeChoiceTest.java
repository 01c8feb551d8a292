/*
 * Builds ShapeChoice values from built-in types and from one drawn shape, arch(), and checks how
 * they turn into strings and back. fromWire must give DISABLED for anything it cannot read. A
 * choice read from the wire keeps only cells, and only a player's own choice has a filterKey that
 * depends on the player passed.
 */
package dev.dorlelix.shape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.BitSet;

import org.junit.jupiter.api.Test;

// A toolbar choice: the id it travels under, and its two names (per-source key and filter key).
class ShapeChoiceTest {

    private static CustomShape arch() {
        BitSet cells = new BitSet();
        cells.set(CustomShape.index(1, 1, 0));
        cells.set(CustomShape.index(-1, 1, 0));
        return new CustomShape("Arch", cells);
    }

    @Test
    void builtInWireIdsResolveAndUnknownOnesDisable() {
        ShapeChoice tunnel = ShapeChoice.of(ShapeType.TUNNEL_3X3);
        assertEquals("tunnel_3x3", tunnel.wireId());
        // fromWire trims and ignores case, so " Tunnel_3X3 " finds the same choice.
        assertEquals(tunnel, ShapeChoice.fromWire(" Tunnel_3X3 "));
        // A bare "custom" or a broken cell id never resolves to a shape.
        assertSame(ShapeChoice.DISABLED, ShapeChoice.fromWire("custom"));
        assertSame(ShapeChoice.DISABLED, ShapeChoice.fromWire("c:***"));
        assertSame(ShapeChoice.DISABLED, ShapeChoice.fromWire(null));
    }

    @Test
    void customShapesTravelAsCellsOnly() {
        CustomShape arch = arch();
        String wire = ShapeChoice.personal(arch).wireId();
        // The personal choice sends exactly the shape's own wireId, c: and its cells, so the name
        // Arch is not sent.
        assertEquals(arch.wireId(), wire);
        ShapeChoice received = ShapeChoice.fromWire(wire);
        assertEquals(ShapeChoice.Source.WIRE, received.source());
        // A received choice has no name, so its key falls back to the wire id and its filterKey is
        // plain custom for any player.
        assertNull(received.name());
        assertEquals(arch.cells(), received.cells());
        assertEquals(wire, received.key());
        assertEquals("custom", received.filterKey("steve"));
    }

    @Test
    void keysTellSourcesApartAndFilterKeysNameTheOwner() {
        CustomShape arch = arch();
        ShapeChoice server = ShapeChoice.shared(arch);
        ShapeChoice mine = ShapeChoice.personal(arch);
        ShapeChoice bobs = ShapeChoice.other("bob", "Arch", arch.cells());
        assertEquals("server:Arch", server.key());
        assertEquals("server:Arch", server.filterKey("steve"));
        assertEquals("mine:Arch", mine.key());
        // mine:Arch turns into player:steve/Arch, the form another player's copy already has as
        // its key, as bob's shows.
        assertEquals("player:steve/Arch", mine.filterKey("steve"));
        assertEquals("player:bob/Arch", bobs.key());
        assertEquals("player:bob/Arch", bobs.filterKey("steve"));
        // A built-in type's key is its wire id.
        assertEquals("cube_3x3x3", ShapeChoice.of(ShapeType.CUBE_3X3X3).key());
        // The same cells from two sources are two choices.
        assertNotEquals(server, mine);
    }
}
