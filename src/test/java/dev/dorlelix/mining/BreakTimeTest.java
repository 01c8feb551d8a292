/*
 * Checks BreakTime.factor, the number a shape's break time is divided by, from the rules and the
 * shape's block count.
 */
package dev.dorlelix.mining;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.dorlelix.config.ServerConfig;

import org.junit.jupiter.api.Test;

// The divisor of the break time: the target block itself is free.
class BreakTimeTest {

    @Test
    void eachExtraBlockAddsItsShare() {
        ServerConfig rules = new ServerConfig();
        rules.breakTimePerBlock = 0.5;
        // Five blocks give four extras: 1 + 0.5 × 4 = 3.
        assertEquals(3f, BreakTime.factor(rules, 5));
        // No shape at all never speeds the break up.
        assertEquals(1f, BreakTime.factor(rules, 0));
    }
}
