// Stand-in for Minecraft's BuiltInRegistries (the host's, not the mod's): the block and item registries, filled at start.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final DefaultedMappedRegistry<Block> BLOCK = new DefaultedMappedRegistry<>("minecraft:air", Registries.BLOCK);
    public static final DefaultedMappedRegistry<Item> ITEM = new DefaultedMappedRegistry<>("minecraft:air", Registries.ITEM);

    static {
        // Fill both registries, whichever class was touched first (forName tolerates an init in progress).
        ClassLoader loader = BuiltInRegistries.class.getClassLoader();
        // Fills the registries when this class is first used; in Minecraft, Bootstrap.bootStrap
        // does this and then freezes them.
        try {
            Class.forName("net.minecraft.world.item.Items", true, loader);
            Class.forName("net.minecraft.world.level.block.Blocks", true, loader);
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private BuiltInRegistries() {
    }
}
