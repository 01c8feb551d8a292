// Stand-in for Minecraft's ItemStack (the host's, not the mod's): a count of one item with its damage and enchantments.
package net.minecraft.world.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private int damage;
    private final Map<Identifier, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        // Only damage and enchantments are compared; Minecraft compares every data component, such
        // as custom names.
        return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty()
                || a.damage == b.damage && a.enchantments.equals(b.enchantments));
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.isIn(tag, getItem());
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int n) {
        setCount(count + n);
    }

    public void shrink(int n) {
        setCount(count - n);
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isDamageableItem() {
        return !isEmpty() && item.getMaxDamage() > 0;
    }

    public int getMaxDamage() {
        return getItem().getMaxDamage();
    }

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        this.damage = Math.max(0, Math.min(damage, getMaxDamage()));
    }

    /** Wears the item; at its max damage it breaks (the stack empties). Creative players cause no wear. */
    public void hurtAndBreak(int amount, Player player) {
        if (!isDamageableItem() || amount <= 0 || player != null && player.isCreative()) {
            return;
        }
        // Unbreaking is not applied, unlike Minecraft, where it can cancel each point of wear.
        damage += amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        }
    }

    /** After a block was mined with this stack: tools wear unless the block breaks instantly. */
    public void mineBlock(Level level, BlockState state, BlockPos pos, Player player) {
        if (!isEmpty() && item.isTool() && state.getDestroySpeed(level, pos) != 0.0F) {
            hurtAndBreak(item.getDamagePerBlock(), player);
        }
    }

    public float getDestroySpeed(BlockState state) {
        return getItem().getDestroySpeed(this, state);
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        return getItem().isCorrectToolForDrops(this, state);
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        if (!(enchantment instanceof Holder.Reference<Enchantment> ref)) {
            throw new IllegalArgumentException("Unregistered enchantment " + enchantment);
        }
        enchantments.put(ref.key().location(), level);
    }

    /** Enchantment id -> level. */
    public Map<Identifier, Integer> getEnchantments() {
        return Collections.unmodifiableMap(enchantments);
    }

    public Component getHoverName() {
        return getItem().getName(this);
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        copy.enchantments.putAll(enchantments);
        return copy;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
