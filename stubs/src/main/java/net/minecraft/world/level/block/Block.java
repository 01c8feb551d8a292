// Stand-in for Minecraft's Block (the host's, not the mod's): a block kind with its name, item form, and what breaking it drops.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class Block extends BlockBehaviour {
    private final BlockState defaultState = new BlockState(this);

    public Block(Properties properties) {
        super(properties);
    }

    public Properties properties() {
        return properties;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return "block." + id.getNamespace() + "." + id.getPath();
    }

    public MutableComponent getName() {
        // This falls back to a title made from the id when the key has no translation; Minecraft's
        // name is a plain translatable component.
        return Component.translatableWithFallback(getDescriptionId(), Item.titleOf(BuiltInRegistries.BLOCK.getKey(this)));
    }

    /** The item with the same id, or air. */
    public Item asItem() {
        return BuiltInRegistries.ITEM.getValue(BuiltInRegistries.BLOCK.getKey(this));
    }

    /** What the loot gives when this block is broken (ignoring the tool; the caller checks it). */
    public List<ItemStack> getDrops(BlockState state, Random random) {
        List<ItemStack> drops = new ArrayList<>();
        String id = properties.dropItem();
        Item item = id == null ? null : id.isEmpty() ? asItem() : BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        int count = properties.dropMin() + random.nextInt(properties.dropMax() - properties.dropMin() + 1);
        if (item != null && item != Items.AIR && count > 0) {
            drops.add(new ItemStack(item, count));
        }
        return drops;
    }

    /** The player broke the block with the right tool: hunger, then drops and experience at the block. */
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, ItemStack tool) {
        player.causeFoodExhaustion(0.005F);
        // Minecraft also counts the block-mined statistic and hands the tool and block entity to
        // the loot. Here the tool is not passed on.
        dropResources(state, level, pos);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        Random random = level.getRandom();
        Block block = state.getBlock();
        for (ItemStack drop : block.getDrops(state, random)) {
            double x = pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.5;
            double y = pos.getY() + 0.5 + (random.nextDouble() - 0.5) * 0.5 - 0.125;
            double z = pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.5;
            level.addFreshEntity(new ItemEntity(level, x, y, z, drop));
        }
        int min = block.properties.xpMin();
        int xp = min + random.nextInt(block.properties.xpMax() - min + 1);
        ExperienceOrb.award(level, Vec3.atCenterOf(pos), xp);
    }

    @Override
    public String toString() {
        return BuiltInRegistries.BLOCK.getKey(this).toString();
    }
}
