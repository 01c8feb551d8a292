/*
 * Checks BlockMatcher, which decides from an origin block, a MatchMode and the rules whether a
 * neighbour joins a vein. GROUPED joins ores with their deepslate forms, logs with their wood and
 * any extra groups in the rules. STRICT and ANY narrow or widen that, and the block filter is
 * checked last, even against the origin's own block. matchesFilter compares one filter entry with
 * a block id.
 */
package dev.dorlelix.shape;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorlelix.config.MatchMode;
import dev.dorlelix.config.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

// Which neighbours join a vein: the block groups, the match modes and the block filter.
class BlockMatcherTest {

    /**
     * Looks up a vanilla block by its path in the default namespace and takes its default state.
     */
    private static BlockState block(String path) {
        return BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace(path)).defaultBlockState();
    }

    private static BlockMatcher grouped(String origin, ServerConfig rules) {
        return new BlockMatcher(block(origin), MatchMode.GROUPED, rules);
    }

    @Test
    void oresGroupWithTheirDeepslateForms() {
        BlockMatcher iron = grouped("deepslate_iron_ore", new ServerConfig());
        assertTrue(iron.matches(block("iron_ore")));
        // Another ore, even in deepslate, and plain deepslate do not join iron.
        assertFalse(iron.matches(block("deepslate_gold_ore")));
        assertFalse(iron.matches(block("deepslate")));
    }

    @Test
    void logsGroupWithTheirWoodButNotWithStrippedOnes() {
        BlockMatcher oak = grouped("oak_log", new ServerConfig());
        assertTrue(oak.matches(block("oak_wood")));
        // Stripped logs form their own group with stripped wood, apart from plain oak and other
        // woods.
        assertFalse(oak.matches(block("stripped_oak_log")));
        assertFalse(oak.matches(block("birch_log")));
        assertTrue(grouped("stripped_oak_log", new ServerConfig()).matches(block("stripped_oak_wood")));
    }

    @Test
    void extraGroupsNeedFullIds() {
        ServerConfig rules = new ServerConfig();
        // The entry " Minecraft:Stone" is trimmed and compared ignoring case, so stone and
        // deepslate join. The second group gives bare paths, so dirt and gravel do not.
        rules.extraBlockGroups.add(List.of(" Minecraft:Stone", "minecraft:deepslate"));
        rules.extraBlockGroups.add(List.of("dirt", "gravel"));
        assertTrue(grouped("stone", rules).matches(block("deepslate")));
        assertFalse(grouped("dirt", rules).matches(block("gravel")));
    }

    @Test
    void modesAndFiltersDecideTheRest() {
        ServerConfig rules = new ServerConfig();
        // STRICT refuses even the deepslate form of the same ore.
        assertFalse(new BlockMatcher(block("iron_ore"), MatchMode.STRICT, rules).matches(block("deepslate_iron_ore")));
        BlockMatcher any = new BlockMatcher(block("stone"), MatchMode.ANY, rules);
        assertTrue(any.matches(block("dirt")));
        // The default blacklist holds even against the origin's own block.
        assertFalse(any.matches(block("bedrock")));
        // Under the default blacklist, a spawner is refused even against a spawner origin.
        assertFalse(new BlockMatcher(block("spawner"), MatchMode.STRICT, rules).matches(block("spawner")));

        // The mixed-case mode is still read as whitelist. Only blocks matching *_ore pass, so the
        // origin stone itself is refused.
        rules.blockFilterMode = "Whitelist";
        rules.blockWhitelist = new ArrayList<>(List.of("*_ore"));
        BlockMatcher listed = new BlockMatcher(block("stone"), MatchMode.ANY, rules);
        assertTrue(listed.matches(block("gold_ore")));
        assertFalse(listed.matches(block("stone")));

        rules.blockFilterMode = "none";
        // Mode none lifts the default blacklist, so bedrock joins.
        assertTrue(new BlockMatcher(block("stone"), MatchMode.ANY, rules).matches(block("bedrock")));
    }

    @Test
    void filterEntriesMatchIdsPathsAndWildcards() {
        // A bare path is trimmed, compared ignoring case and taken in the default namespace, so
        // another namespace does not match.
        assertTrue(BlockMatcher.matchesFilter(" STONE ", "minecraft:stone"));
        assertFalse(BlockMatcher.matchesFilter("create:stone", "minecraft:stone"));
        // A wildcard without a namespace is matched against the path only. With a namespace, the
        // namespace must match too.
        assertTrue(BlockMatcher.matchesFilter("*_ore", "minecraft:deepslate_iron_ore"));
        assertTrue(BlockMatcher.matchesFilter("minecraft:*_log", "minecraft:stripped_oak_log"));
        assertFalse(BlockMatcher.matchesFilter("create:*", "minecraft:andesite"));
        // Only * is special; a dot is literal.
        assertFalse(BlockMatcher.matchesFilter("oak.log", "minecraft:oak_log"));
        // An empty entry and a null id never match.
        assertFalse(BlockMatcher.matchesFilter("", "minecraft:stone"));
        assertFalse(BlockMatcher.matchesFilter("*", null));
    }
}
