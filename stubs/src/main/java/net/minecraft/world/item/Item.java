// Stand-in for Minecraft's Item (the host's, not the mod's): an item kind, with tool data for tools.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Item {
    private final int maxDamage;
    private final int maxStackSize;
    private final ToolMaterial material;
    private final TagKey<Block> mineable;
    private final int damagePerBlock;

    public Item(Properties properties) {
        this.maxDamage = properties.maxDamage;
        this.maxStackSize = properties.maxDamage > 0 ? 1 : 64;
        this.material = properties.material;
        this.mineable = properties.mineable;
        this.damagePerBlock = properties.damagePerBlock;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    /** Whether mining wears this item (tools and swords). */
    public boolean isTool() {
        return mineable != null;
    }

    public int getDamagePerBlock() {
        return damagePerBlock;
    }

    public float getDestroySpeed(ItemStack stack, BlockState state) {
        if (mineable == null || !state.is(mineable)) {
            return 1.0F;
        }
        // Minecraft's swords also mine cobweb at speed 15 and count as the right tool for it; this
        // stub has no cobweb rule.
        if (mineable == BlockTags.SWORD_EFFICIENT) {
            return 1.5F;
        }
        return state.is(material.incorrectBlocksForDrops()) ? 1.0F : material.speed();
    }

    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        return material != null && mineable != BlockTags.SWORD_EFFICIENT && state.is(mineable)
                && !state.is(material.incorrectBlocksForDrops());
    }

    /** Using the item on a block; plain items do nothing. */
    public InteractionResult useOn(Player player, Level level, BlockPos pos, ItemStack stack) {
        return InteractionResult.PASS;
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Component getName(ItemStack stack) {
        return Component.translatableWithFallback(getDescriptionId(), titleOf(BuiltInRegistries.ITEM.getKey(this)));
    }

    /** "iron_pickaxe" -> "Iron Pickaxe", the English name a missing translation falls back to. */
    public static String titleOf(Identifier id) {
        StringBuilder out = new StringBuilder();
        for (String word : id.getPath().split("_")) {
            if (!word.isEmpty()) {
                out.append(out.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return out.toString();
    }

    @Override
    public String toString() {
        return BuiltInRegistries.ITEM.getKey(this).toString();
    }

    public static class Properties {
        int maxDamage;
        ToolMaterial material;
        TagKey<Block> mineable;
        int damagePerBlock;

        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            return this;
        }

        /** A tool of this material that mines the blocks of the tag; damagePerBlock wears it per mined block. */
        public Properties tool(ToolMaterial material, TagKey<Block> mineable, int damagePerBlock) {
            this.material = material;
            this.mineable = mineable;
            this.damagePerBlock = damagePerBlock;
            return durability(material.durability());
        }

        public Properties pickaxe(ToolMaterial material) {
            return tool(material, BlockTags.MINEABLE_WITH_PICKAXE, 1);
        }

        public Properties axe(ToolMaterial material) {
            return tool(material, BlockTags.MINEABLE_WITH_AXE, 1);
        }

        public Properties shovel(ToolMaterial material) {
            return tool(material, BlockTags.MINEABLE_WITH_SHOVEL, 1);
        }

        public Properties hoe(ToolMaterial material) {
            return tool(material, BlockTags.MINEABLE_WITH_HOE, 1);
        }

        public Properties sword(ToolMaterial material) {
            return tool(material, BlockTags.SWORD_EFFICIENT, 2);
        }
    }
}
