// Stand-in for Minecraft's BlockItem (the host's, not the mod's): the item form of a block.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public Component getName(ItemStack stack) {
        return block.getName();
    }
}
