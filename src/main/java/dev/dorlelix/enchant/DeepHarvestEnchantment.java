/*
 * Defines a mining enchantment for main-hand tools. Its availability, treasure status and display
 * name are read from the server rules on every call, so config changes apply without
 * re-registering.
 */
package dev.dorlelix.enchant;

import dev.dorlelix.config.ServerConfig;
import dev.dorlelix.config.DorleLixConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

public final class DeepHarvestEnchantment extends Enchantment {
    /**
     * Null until create() first runs.
     */
    private static DeepHarvestEnchantment instance;

    /**
     * Synchronized so that concurrent first calls build one instance; later calls return the same
     * object.
     */
    public static synchronized DeepHarvestEnchantment create() {
        if (instance == null) instance = new DeepHarvestEnchantment();
        return instance;
    }

    /**
     * Returns null if create() has not run yet.
     */
    public static DeepHarvestEnchantment instance() {
        return instance;
    }

    private DeepHarvestEnchantment() {
        // With dynamicCost(15, 9), the minimum cost at level 2 is 15 + 9 = 24.
        super(Enchantment.definition(ItemTags.MINING_ENCHANTABLE, 2, ServerConfig.ENCHANT_MAX_LEVEL,
                Enchantment.dynamicCost(15, 9), Enchantment.dynamicCost(65, 9),
                4, new EquipmentSlot[]{EquipmentSlot.MAINHAND}));
    }

    private static ServerConfig rules() {
        return DorleLixConfig.rules();
    }

    @Override
    public boolean canEnchant(ItemStack stack) {
        return DeepHarvest.canEnchant(rules(), stack);
    }

    @Override
    public boolean isTreasureOnly() {
        // Treasure-only whenever the enchanting table is disabled in the rules.
        return !rules().enchantInTable;
    }

    @Override
    public boolean isDiscoverable() {
        ServerConfig r = rules();
        // Needs both the obtainable check and at least one of the table or loot sources.
        return DeepHarvest.obtainable(r) && (r.enchantInTable || r.enchantInLoot);
    }

    @Override
    public boolean isTradeable() {
        ServerConfig r = rules();
        return DeepHarvest.obtainable(r) && r.enchantFromVillagers;
    }

    @Override
    public Component getFullname(int level) {
        MutableComponent name = Component.literal(rules().enchantName)
                .withStyle(ChatFormatting.GRAY);
        // The level suffix is dropped only when both the level and the max level are 1.
        if (level != 1 || this.getMaxLevel() != 1) {
            name.append(" ").append(Component.translatable("enchantment.level." + level));
        }
        return name;
    }
}
