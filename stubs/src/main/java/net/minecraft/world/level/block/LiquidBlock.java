// Stand-in for Minecraft's LiquidBlock (the host's, not the mod's): a fluid block such as water.
package net.minecraft.world.level.block;

public class LiquidBlock extends Block {
    public LiquidBlock(Properties properties) {
        super(properties);
    }
}
