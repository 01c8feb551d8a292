// Stand-in for Minecraft's BlockBehaviour (the host's, not the mod's): block properties (hardness, tool needs, loot) and the state base with the break-progress formula.
package net.minecraft.world.level.block.state;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public static class Properties {
        float destroyTime;
        boolean requiresCorrectToolForDrops;
        boolean air;
        final Set<TagKey<Block>> tags = new HashSet<>();
        String dropItem = "";
        int dropMin = 1;
        int dropMax = 1;
        int xpMin;
        int xpMax;

        public static Properties of() {
            return new Properties();
        }

        public Properties strength(float destroyTime) {
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties air() {
            air = true;
            return this;
        }

        @SafeVarargs
        public final Properties tags(TagKey<Block>... keys) {
            tags.addAll(Set.of(keys));
            return this;
        }

        /** Loot: this item id (null: nothing, "": the block's own item), min..max of it. */
        public Properties drops(String item, int min, int max) {
            dropItem = item;
            dropMin = min;
            dropMax = max;
            return this;
        }

        public Properties noLootTable() {
            return drops(null, 0, 0);
        }

        public Properties experience(int min, int max) {
            xpMin = min;
            xpMax = max;
            return this;
        }

        public Set<TagKey<Block>> blockTags() {
            return tags;
        }

        public String dropItem() {
            return dropItem;
        }

        public int dropMin() {
            return dropMin;
        }

        public int dropMax() {
            return dropMax;
        }

        public int xpMin() {
            return xpMin;
        }

        public int xpMax() {
            return xpMax;
        }
    }

    public abstract static class BlockStateBase {
        private final Block block;

        protected BlockStateBase(Block block) {
            this.block = block;
        }

        public Block getBlock() {
            return block;
        }

        public boolean is(Block other) {
            return block == other;
        }

        public boolean is(TagKey<Block> tag) {
            // This reads tags fixed in the block's properties; Minecraft reads the loaded tag
            // data, which data packs can change.
            return block.properties().blockTags().contains(tag);
        }

        public boolean isAir() {
            return block.properties().air;
        }

        /** The hardness; -1 for unbreakable blocks. */
        public float getDestroySpeed(BlockGetter level, BlockPos pos) {
            return block.properties().destroyTime;
        }

        public boolean requiresCorrectToolForDrops() {
            return block.properties().requiresCorrectToolForDrops;
        }

        /** The share of the block broken per tick: speed / hardness / (30 with the right tool, else 100). */
        public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
            float hardness = getDestroySpeed(level, pos);
            if (hardness == -1.0F) {
                return 0.0F;
            }
            int divider = player.hasCorrectToolForDrops((BlockState) this) ? 30 : 100;
            return player.getDestroySpeed((BlockState) this, pos) / hardness / divider;
        }

        @Override
        public String toString() {
            return "Block{" + block + "}";
        }
    }
}
