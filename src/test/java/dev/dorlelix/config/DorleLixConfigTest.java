/*
 * Checks the static DorleLixConfig. isShapeAvailable judges a ShapeChoice against a ServerConfig,
 * and isWireShapeAvailable judges a shape known only by its wire id plus an optional owner and
 * name. acceptServerRules replaces the local rules with a server's, which rules() then returns
 * until forgetServerRules. The local player name and the adopted rules are static state, so forget
 * clears both after every test and no test sees another's server.
 */
package dev.dorlelix.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorlelix.shape.CustomShape;
import dev.dorlelix.shape.ShapeChoice;
import dev.dorlelix.shape.ShapeType;

import java.util.BitSet;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// Which shapes the rules allow, and adopting a server's rules.
class DorleLixConfigTest {

    /**
     * Builds a one-cell shape at offset right,0,1. Shapes built with the same right value have
     * equal cells, so a test can vary the name and the cells separately.
     */
    private static CustomShape shape(String name, int right) {
        BitSet cells = new BitSet();
        cells.set(CustomShape.index(right, 0, 1));
        return new CustomShape(name, cells);
    }

    @AfterEach
    void forget() {
        DorleLixConfig.forgetServerRules();
        DorleLixConfig.setLocalPlayer(null);
    }

    @Test
    void sharedShapeNeedsSameNameAndCellsAndNoFilter() {
        ServerConfig rules = new ServerConfig();
        rules.sharedShapes.add(shape("Arch", 1));
        rules.sanitise();
        // Names compare ignoring case, so arch matches Arch when the cells are equal.
        assertTrue(DorleLixConfig.isShapeAvailable(ShapeChoice.shared(shape("arch", 1)), rules));
        // Edited on the server since: the old cells no longer count.
        assertFalse(DorleLixConfig.isShapeAvailable(ShapeChoice.shared(shape("Arch", 2)), rules));
        rules.shapeFilterMode = "blacklist";
        // A shared shape is filtered under the key server: plus its name.
        rules.disabledShapes.add("server:Arch");
        assertFalse(DorleLixConfig.isShapeAvailable(ShapeChoice.shared(shape("Arch", 1)), rules));
    }

    @Test
    void playerShapesFollowTheSwitchAndTheWhitelist() {
        DorleLixConfig.setLocalPlayer("steve");
        ServerConfig rules = new ServerConfig();
        rules.shapeFilterMode = "whitelist";
        // A player's shape is filtered under player:owner/name, so only steve's own Mine is listed
        // and bob's Mine, with the same cells, is refused.
        rules.shapeWhitelist.add("player:steve/Mine");
        ShapeChoice mine = ShapeChoice.personal(shape("Mine", 1));
        ShapeChoice bobs = ShapeChoice.other("bob", "Mine", shape("Mine", 1).cells());
        assertTrue(DorleLixConfig.isShapeAvailable(mine, rules));
        assertFalse(DorleLixConfig.isShapeAvailable(bobs, rules));
        rules.allowPlayerShapes = false;
        // With player shapes switched off, even a whitelisted shape of the local player is
        // refused.
        assertFalse(DorleLixConfig.isShapeAvailable(mine, rules));
    }

    @Test
    void builtInsFollowTheFilterButDisabledAlwaysStays() {
        ServerConfig rules = new ServerConfig();
        rules.shapeFilterMode = "whitelist";
        assertFalse(DorleLixConfig.isShapeAvailable(ShapeChoice.of(ShapeType.PLANE_3X3), rules));
        // DISABLED passes an empty whitelist that refuses every built-in shape.
        assertTrue(DorleLixConfig.isShapeAvailable(ShapeChoice.DISABLED, rules));
        rules.shapeWhitelist.add("plane_3x3");
        assertTrue(DorleLixConfig.isShapeAvailable(ShapeChoice.of(ShapeType.PLANE_3X3), rules));
    }

    @Test
    void wireShapesMatchSharedCellsOrTheOwnersFilterKey() {
        ServerConfig rules = new ServerConfig();
        rules.sharedShapes.add(shape("Arch", 1));
        // A choice read from a wire id keeps only the cells, so the x named here plays no part.
        ShapeChoice asShared = ShapeChoice.fromWire(shape("x", 1).wireId());
        ShapeChoice unknown = ShapeChoice.fromWire(shape("x", 2).wireId());
        rules.allowPlayerShapes = false;
        // A wire shape whose cells equal a shared shape counts as that shared shape, even with
        // player shapes off. One with other cells does not.
        assertTrue(DorleLixConfig.isShapeAvailable(asShared, rules));
        assertFalse(DorleLixConfig.isShapeAvailable(unknown, rules));
        rules.allowPlayerShapes = true;
        rules.shapeFilterMode = "blacklist";
        rules.disabledShapes.add("player:bob/Spike");
        // With no owner given there is no key for the blacklist to match, so the shape passes.
        // With bob and Spike, the listed key player:bob/Spike refuses it.
        assertTrue(DorleLixConfig.isWireShapeAvailable(unknown, rules, null, null));
        assertFalse(DorleLixConfig.isWireShapeAvailable(unknown, rules, "bob", "Spike"));
        // With no owner known, a whitelist lets no drawn shape through.
        rules.shapeFilterMode = "whitelist";
        assertFalse(DorleLixConfig.isWireShapeAvailable(unknown, rules, null, null));
    }

    @Test
    void adoptedRulesAreSanitisedAndCarryShapeCells() {
        CustomShape arch = shape("Arch", 3);
        String json = "{\"maxBlocks\":99999,\"sharedShapes\":[{\"name\":\"Arch\",\"data\":\"" + arch.encode() + "\"}],"
                + "\"playerShapes\":[{\"owner\":\"bob\",\"name\":\"Spike\",\"data\":\"" + arch.encode() + "\"},"
                + "{\"owner\":\"bob\"}],\"serverVersion\":\"9.9\"}";
        DorleLixConfig.acceptServerRules(json);
        ServerConfig rules = DorleLixConfig.rules();
        // The adopted rules are sanitised on arrival, so 99999 comes down to 4096.
        assertEquals(4096, rules.maxBlocks);
        assertTrue(rules.sharedShapes.get(0).sameCells(arch.cells()));
        // serverHasRule reports only the keys the server's JSON held.
        assertTrue(DorleLixConfig.serverHasRule("maxBlocks"));
        assertFalse(DorleLixConfig.serverHasRule("stripLogs"));
        assertEquals("9.9", DorleLixConfig.serverVersion());
        List<DorleLixConfig.OwnedShape> others = DorleLixConfig.otherPlayersShapes("steve", false);
        // The entry without a name or data is dropped, leaving Spike.
        assertEquals(List.of("Spike"), others.stream().map(DorleLixConfig.OwnedShape::name).toList());

        // Unreadable rules keep the adopted ones; forgetting goes back to the local rules.
        DorleLixConfig.acceptServerRules("{\"maxBlocks\":");
        assertSame(rules, DorleLixConfig.rules());
        DorleLixConfig.forgetServerRules();
        assertSame(DorleLixConfig.localRules(), DorleLixConfig.rules());
    }

    @Test
    void aServerWithoutSharedShapesRefusesCustomShapes() {
        DorleLixConfig.acceptServerRules("{\"maxBlocks\":8}");
        // Rules without shared shapes mark the server as not supporting drawn shapes. The
        // one-argument isShapeAvailable then judges against these adopted rules: a drawn shape is
        // refused and a built-in one still passes.
        assertFalse(DorleLixConfig.serverSupportsShapes());
        assertFalse(DorleLixConfig.isShapeAvailable(ShapeChoice.personal(shape("Mine", 1))));
        assertTrue(DorleLixConfig.isShapeAvailable(ShapeChoice.of(ShapeType.LAYER)));
    }
}
