// Stand-in for Minecraft's EnchantmentHelper (the host's, not the mod's): reads enchantment levels off stacks.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        // Holders that are not references give 0 here; Minecraft reads any holder.
        if (!(enchantment instanceof Holder.Reference<Enchantment> ref) || stack.isEmpty()) {
            return 0;
        }
        return stack.getEnchantments().getOrDefault(ref.key().location(), 0);
    }
}
