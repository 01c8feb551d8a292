// Stand-in for Minecraft's Items (the host's, not the mod's): the vanilla items the runs use; block items come with their blocks.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;

public final class Items {
    private static final Map<TagKey<Item>, Set<Item>> VANILLA_TAGS = new LinkedHashMap<>();

    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item COAL = simple("coal");
    public static final Item RAW_IRON = simple("raw_iron");
    public static final Item RAW_COPPER = simple("raw_copper");
    public static final Item RAW_GOLD = simple("raw_gold");
    public static final Item REDSTONE = simple("redstone");
    public static final Item LAPIS_LAZULI = simple("lapis_lazuli");
    public static final Item DIAMOND = simple("diamond");
    public static final Item EMERALD = simple("emerald");
    public static final Item STICK = simple("stick");

    static {
        String[] materials = {"wooden", "stone", "iron", "golden", "diamond", "netherite"};
        ToolMaterial[] tiers = {ToolMaterial.WOOD, ToolMaterial.STONE, ToolMaterial.IRON, ToolMaterial.GOLD, ToolMaterial.DIAMOND, ToolMaterial.NETHERITE};
        for (int i = 0; i < materials.length; i++) {
            ToolMaterial m = tiers[i];
            tool(materials[i] + "_pickaxe", ItemTags.PICKAXES, p -> new Item(p.pickaxe(m)));
            tool(materials[i] + "_axe", ItemTags.AXES, p -> new AxeItem(p.axe(m)));
            tool(materials[i] + "_shovel", ItemTags.SHOVELS, p -> new Item(p.shovel(m)));
            tool(materials[i] + "_hoe", ItemTags.HOES, p -> new Item(p.hoe(m)));
            tool(materials[i] + "_sword", ItemTags.SWORDS, p -> new Item(p.sword(m)));
        }
    }

    private Items() {
    }

    private static Item simple(String path) {
        return register(path, new Item(new Item.Properties()));
    }

    private static void tool(String path, TagKey<Item> kind, Function<Item.Properties, Item> factory) {
        Item item = register(path, factory.apply(new Item.Properties()));
        // Tags are built in code here; Minecraft loads them from the vanilla data pack's tag
        // files.
        VANILLA_TAGS.computeIfAbsent(kind, k -> new LinkedHashSet<>()).add(item);
        if (kind != ItemTags.SWORDS) {
            VANILLA_TAGS.computeIfAbsent(ItemTags.MINING_ENCHANTABLE, k -> new LinkedHashSet<>()).add(item);
        }
    }

    private static Item register(String path, Item item) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(path), item);
    }

    /** The item tags the game itself ships (the vanilla data pack's), before any other pack adds to them. */
    public static Map<TagKey<Item>, Set<Item>> vanillaTags() {
        return VANILLA_TAGS;
    }
}
