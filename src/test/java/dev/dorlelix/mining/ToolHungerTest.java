/*
 * Checks ToolHunger.factor, the multiplier for the hunger of a shape mined with a given tool. It
 * returns 1.0 in off mode, takes exact ids before wildcard patterns in custom mode, and in
 * standard mode rates the tool's material from its id, or else its durability.
 */
package dev.dorlelix.mining;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.dorlelix.config.ServerConfig;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

// The hunger factor of the tool that mined a shape.
class ToolHungerTest {

    /**
     * Looks up a vanilla item by its path in the default namespace and wraps it in a stack.
     */
    private static ItemStack stack(String path) {
        return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(path)));
    }

    @Test
    void offLeavesHungerAsItIs() {
        // Off is the default mode and gives 1.0 even for wood.
        assertEquals(1.0, ToolHunger.factor(new ServerConfig(), stack("wooden_pickaxe")));
    }

    @Test
    void customTakesTheExactIdBeforeAnyPattern() {
        ServerConfig rules = new ServerConfig();
        rules.toolHungerMode = "custom";
        rules.toolHungerFactors.put("*_axe", 2.0);
        rules.toolHungerFactors.put("minecraft:golden_axe", 3.0);
        assertEquals(3.0, ToolHunger.factor(rules, stack("golden_axe")));
        assertEquals(2.0, ToolHunger.factor(rules, stack("iron_axe")));
        // No exact id or pattern matches the shovel, so it keeps 1.0.
        assertEquals(1.0, ToolHunger.factor(rules, stack("iron_shovel")));
    }

    @Test
    void standardRatesTheMaterialThenTheDurability() {
        ServerConfig rules = new ServerConfig();
        rules.toolHungerMode = "standard";
        // The gold material in the id rates 1.25.
        assertEquals(1.25, ToolHunger.factor(rules, stack("golden_pickaxe")));
        // No material in the name: a tool of 238 uses rates like iron, a stick like wood.
        assertEquals(1.0, ToolHunger.factor(rules, new ItemStack(new Item(new Item.Properties().durability(238)))));
        assertEquals(1.5, ToolHunger.factor(rules, stack("stick")));
    }
}
