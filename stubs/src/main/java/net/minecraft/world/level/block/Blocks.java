// Stand-in for Minecraft's Blocks (the host's, not the mod's): the vanilla blocks the runs use, with vanilla hardness, tool tier and loot.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().noLootTable()));
    public static final Block STONE = register("stone", new Block(pickaxe(1.5F, 0).drops("minecraft:cobblestone", 1, 1)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(pickaxe(2.0F, 0)));
    public static final Block DEEPSLATE = register("deepslate", new Block(pickaxe(3.0F, 0).drops("minecraft:cobbled_deepslate", 1, 1)));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(pickaxe(3.5F, 0)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5F).tags(BlockTags.MINEABLE_WITH_SHOVEL)));
    /**
     * Gravel always drops itself here; Minecraft's gravel sometimes drops flint instead.
     */
    public static final Block GRAVEL = register("gravel", new Block(Properties.of().strength(0.6F).tags(BlockTags.MINEABLE_WITH_SHOVEL)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1.0F).noLootTable()));
    public static final Block SPAWNER = register("spawner", new Block(pickaxe(5.0F, 0).noLootTable().experience(15, 43)));
    public static final Block WATER = register("water", new LiquidBlock(Properties.of().strength(100.0F).noLootTable()));

    public static final Block COAL_ORE = ore("coal_ore", 3.0F, 0, "coal", 1, 1, 0, 2);
    public static final Block DEEPSLATE_COAL_ORE = ore("deepslate_coal_ore", 4.5F, 0, "coal", 1, 1, 0, 2);
    public static final Block IRON_ORE = ore("iron_ore", 3.0F, 1, "raw_iron", 1, 1, 0, 0);
    public static final Block DEEPSLATE_IRON_ORE = ore("deepslate_iron_ore", 4.5F, 1, "raw_iron", 1, 1, 0, 0);
    public static final Block COPPER_ORE = ore("copper_ore", 3.0F, 1, "raw_copper", 2, 5, 0, 0);
    public static final Block DEEPSLATE_COPPER_ORE = ore("deepslate_copper_ore", 4.5F, 1, "raw_copper", 2, 5, 0, 0);
    public static final Block GOLD_ORE = ore("gold_ore", 3.0F, 2, "raw_gold", 1, 1, 0, 0);
    public static final Block DEEPSLATE_GOLD_ORE = ore("deepslate_gold_ore", 4.5F, 2, "raw_gold", 1, 1, 0, 0);
    public static final Block REDSTONE_ORE = ore("redstone_ore", 3.0F, 2, "redstone", 4, 5, 1, 5);
    public static final Block DEEPSLATE_REDSTONE_ORE = ore("deepslate_redstone_ore", 4.5F, 2, "redstone", 4, 5, 1, 5);
    public static final Block LAPIS_ORE = ore("lapis_ore", 3.0F, 1, "lapis_lazuli", 4, 9, 2, 5);
    public static final Block DEEPSLATE_LAPIS_ORE = ore("deepslate_lapis_ore", 4.5F, 1, "lapis_lazuli", 4, 9, 2, 5);
    public static final Block DIAMOND_ORE = ore("diamond_ore", 3.0F, 2, "diamond", 1, 1, 3, 7);
    public static final Block DEEPSLATE_DIAMOND_ORE = ore("deepslate_diamond_ore", 4.5F, 2, "diamond", 1, 1, 3, 7);
    public static final Block EMERALD_ORE = ore("emerald_ore", 3.0F, 2, "emerald", 1, 1, 3, 7);
    public static final Block DEEPSLATE_EMERALD_ORE = ore("deepslate_emerald_ore", 4.5F, 2, "emerald", 1, 1, 3, 7);

    public static final Block OAK_LOG = wood("oak_log");
    public static final Block OAK_WOOD = wood("oak_wood");
    public static final Block STRIPPED_OAK_LOG = wood("stripped_oak_log");
    public static final Block STRIPPED_OAK_WOOD = wood("stripped_oak_wood");
    public static final Block BIRCH_LOG = wood("birch_log");
    public static final Block BIRCH_WOOD = wood("birch_wood");
    public static final Block STRIPPED_BIRCH_LOG = wood("stripped_birch_log");
    public static final Block STRIPPED_BIRCH_WOOD = wood("stripped_birch_wood");
    public static final Block SPRUCE_LOG = wood("spruce_log");
    public static final Block SPRUCE_WOOD = wood("spruce_wood");
    public static final Block STRIPPED_SPRUCE_LOG = wood("stripped_spruce_log");
    public static final Block STRIPPED_SPRUCE_WOOD = wood("stripped_spruce_wood");
    public static final Block OAK_LEAVES = leaves("oak_leaves");
    public static final Block BIRCH_LEAVES = leaves("birch_leaves");
    public static final Block SPRUCE_LEAVES = leaves("spruce_leaves");

    private Blocks() {
    }

    /** A pickaxe block needing tool tier 0 (any), 1 (stone), 2 (iron) or 3 (diamond) to drop anything. */
    private static Properties pickaxe(float hardness, int tier) {
        Properties p = Properties.of().strength(hardness).requiresCorrectToolForDrops().tags(BlockTags.MINEABLE_WITH_PICKAXE);
        TagKey<?>[][] incorrect = {
                {},
                {BlockTags.NEEDS_STONE_TOOL, BlockTags.INCORRECT_FOR_WOODEN_TOOL, BlockTags.INCORRECT_FOR_GOLD_TOOL},
                {BlockTags.NEEDS_IRON_TOOL, BlockTags.INCORRECT_FOR_WOODEN_TOOL, BlockTags.INCORRECT_FOR_GOLD_TOOL, BlockTags.INCORRECT_FOR_STONE_TOOL},
                {BlockTags.NEEDS_DIAMOND_TOOL, BlockTags.INCORRECT_FOR_WOODEN_TOOL, BlockTags.INCORRECT_FOR_GOLD_TOOL, BlockTags.INCORRECT_FOR_STONE_TOOL, BlockTags.INCORRECT_FOR_IRON_TOOL}};
        for (TagKey<?> tag : incorrect[tier]) {
            @SuppressWarnings("unchecked")
            TagKey<Block> blockTag = (TagKey<Block>) tag;
            p.tags(blockTag);
        }
        return p;
    }

    private static Block ore(String path, float hardness, int tier, String drop, int min, int max, int xpMin, int xpMax) {
        return register(path, new Block(pickaxe(hardness, tier).drops("minecraft:" + drop, min, max).experience(xpMin, xpMax)));
    }

    private static Block wood(String path) {
        // Logs get only these two tags here; Minecraft also puts them in the burnable-logs tag and
        // in per-wood tags such as oak logs.
        return register(path, new Block(Properties.of().strength(2.0F).tags(BlockTags.MINEABLE_WITH_AXE, BlockTags.LOGS)));
    }

    private static Block leaves(String path) {
        // Leaves have no loot here; Minecraft's leaves can drop saplings and sticks, and oak
        // leaves can drop apples.
        return register(path, new Block(Properties.of().strength(0.2F).tags(BlockTags.MINEABLE_WITH_HOE, BlockTags.LEAVES, BlockTags.SWORD_EFFICIENT).noLootTable()));
    }

    private static Block register(String path, Block block) {
        Identifier id = Identifier.withDefaultNamespace(path);
        BuiltInRegistries.BLOCK.register(id, block);
        if (!block.defaultBlockState().isAir() && !(block instanceof LiquidBlock)) {
            BuiltInRegistries.ITEM.register(id, new BlockItem(block, new Item.Properties()));
        }
        return block;
    }
}
