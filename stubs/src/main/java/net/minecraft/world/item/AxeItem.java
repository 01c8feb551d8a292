// Stand-in for Minecraft's AxeItem (the host's, not the mod's): an axe, which strips logs and wood when used on them.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class AxeItem extends Item {
    public AxeItem(Properties properties) {
        super(properties);
    }

    private static Map<Block, Block> strippables() {
        return Map.ofEntries(
                Map.entry(Blocks.OAK_LOG, Blocks.STRIPPED_OAK_LOG), Map.entry(Blocks.OAK_WOOD, Blocks.STRIPPED_OAK_WOOD),
                Map.entry(Blocks.BIRCH_LOG, Blocks.STRIPPED_BIRCH_LOG), Map.entry(Blocks.BIRCH_WOOD, Blocks.STRIPPED_BIRCH_WOOD),
                Map.entry(Blocks.SPRUCE_LOG, Blocks.STRIPPED_SPRUCE_LOG), Map.entry(Blocks.SPRUCE_WOOD, Blocks.STRIPPED_SPRUCE_WOOD));
    }

    @Override
    public InteractionResult useOn(Player player, Level level, BlockPos pos, ItemStack stack) {
        BlockState state = level.getBlockState(pos);
        Block stripped = strippables().get(state.getBlock());
        if (stripped == null) {
            return InteractionResult.PASS;
        }
        // Swaps the block only; Minecraft also keeps the log's axis, plays the strip sound and
        // scrapes or unwaxes copper.
        level.setBlock(pos, stripped.defaultBlockState());
        stack.hurtAndBreak(1, player);
        return InteractionResult.SUCCESS;
    }
}
