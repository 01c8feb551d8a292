/*
 * Checks DeepHarvest.scale, which turns the rules' block cap into the cap for a tool's enchantment
 * level. The enchantLevelPercent entries apply only when enchantRequired is set.
 */
package dev.dorlelix.enchant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.dorlelix.config.ServerConfig;

import java.util.List;

import org.junit.jupiter.api.Test;

// The block cap a Deep Harvest tool gets.
class DeepHarvestTest {

    @Test
    void capIsScaledByTheLevelsPercentOnlyWhenRequired() {
        ServerConfig rules = new ServerConfig();
        assertEquals(64, DeepHarvest.scale(rules, 64, 0));
        rules.enchantRequired = true;
        rules.enchantLevelPercent = List.of(10, 75, 50);
        // When the enchantment is required, level 0 is left with the hit block alone. Level II
        // takes the second entry: 75 % of 64 is 48.
        assertEquals(1, DeepHarvest.scale(rules, 64, 0));
        assertEquals(48, DeepHarvest.scale(rules, 64, 2));
        // Levels above III use the third entry.
        assertEquals(32, DeepHarvest.scale(rules, 64, 5));
        // Rounding to nothing still leaves the broken block.
        assertEquals(1, DeepHarvest.scale(rules, 4, 1));
    }
}
