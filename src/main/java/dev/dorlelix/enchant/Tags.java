/*
 * Tests whether an item stack is in an item tag named by a string; text that does not parse as an
 * identifier counts as not in the tag.
 */
package dev.dorlelix.enchant;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;

final class Tags {

	private Tags() {
	}

	static boolean isIn(ItemStack stack, String tag) {
		Identifier id = Identifier.tryParse(tag.trim());
		return id != null && stack.is(TagKey.create(Registries.ITEM, id));
	}
}
