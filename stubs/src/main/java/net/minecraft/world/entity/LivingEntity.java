// Stand-in for Minecraft's LivingEntity (the host's, not the mod's): an entity that holds items.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level) {
        super(level);
    }

    public ItemStack getMainHandItem() {
        // Always empty here; Minecraft returns the item in the main-hand equipment slot.
        return ItemStack.EMPTY;
    }
}
