// Stand-in for Minecraft's Enchantment (the host's, not the mod's): a data-driven enchantment read from a data pack.
package net.minecraft.world.item.enchantment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;

public class Enchantment {
    private final Component description;
    private final String supportedItems;
    private final int maxLevel;

    public Enchantment(Component description, String supportedItems, int maxLevel) {
        this.description = description;
        this.supportedItems = supportedItems;
        this.maxLevel = maxLevel;
    }

    /** Reads data/NS/enchantment/NAME.json: description, supported_items ("#tag" or item id), max_level. */
    public static Enchantment fromJson(JsonObject json) {
        JsonElement d = json.get("description");
        Component description;
        if (d != null && d.isJsonObject() && d.getAsJsonObject().has("translate")) {
            description = Component.translatable(d.getAsJsonObject().get("translate").getAsString());
        } else if (d != null && d.isJsonObject()) {
            description = Component.literal(d.getAsJsonObject().get("text").getAsString());
        } else {
            description = Component.literal(d == null ? "" : d.getAsString());
        }
        return new Enchantment(description, json.get("supported_items").getAsString(), json.get("max_level").getAsInt());
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public boolean isSupportedItem(ItemStack stack) {
        if (supportedItems.startsWith("#")) {
            Identifier tag = Identifier.tryParse(supportedItems.substring(1));
            return tag != null && stack.is(TagKey.create(Registries.ITEM, tag));
        }
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(Identifier.tryParse(supportedItems));
    }

    /** "Name III": the description with the level as a roman numeral. */
    public Component getFullname(int level) {
        String[] roman = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        // This always appends the numeral, even for a level 1 enchantment whose max level is 1.
        // Minecraft leaves the numeral off in that case and uses translated level keys.
        return description.copy().append(" " + (level >= 1 && level <= 10 ? roman[level - 1] : String.valueOf(level)));
    }
}
