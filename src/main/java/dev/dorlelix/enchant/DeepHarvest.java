package dev.dorlelix.enchant;

import dev.dorlelix.DorleLix;
import dev.dorlelix.config.ServerConfig;
import dev.dorlelix.shape.BlockMatcher;
import dev.dorlelix.shape.ToolFilter;

import java.util.Arrays;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;

/**
 * Logic for the Deep Harvest enchantment. The enchantment itself is a data-pack
 * file built by {@link DeepHarvestPack}.
 */
public final class DeepHarvest {

	/** The resource path of the enchantment. */
	public static final String PATH = "deep_harvest";

	/**
	 * Lookups by this key find nothing when the generated pack was not loaded, so level then
	 * reports 0.
	 */
	public static final ResourceKey<Enchantment> KEY = ResourceKey.create(Registries.ENCHANTMENT, DorleLix.id(PATH));

	private DeepHarvest() {
	}

	/** The level of Deep Harvest on the item, or 0 for an empty stack, a missing level or an unregistered enchantment. */
	public static int level(Level level, ItemStack stack) {
		if (stack == null || stack.isEmpty()) {
			return 0;
		}
		if (level == null) {
			return 0;
		}
		// An empty lookup means the enchantment is not in this world's registry, which is treated
		// like an unenchanted item.
		return level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(KEY)
				.map(holder -> EnchantmentHelper.getItemEnchantmentLevel(holder, stack))
				.orElse(0);
	}

	/** Whether the config lets this tool run a shape at all. */
	public static boolean allows(ServerConfig config, Level level, ItemStack stack) {
		return !config.enchantRequired || level(level, stack) > 0;
	}

	/**
	 * The most blocks the config allows for this tool. Without the enchantment
	 * requirement this is the configured maximum; otherwise it is that maximum
	 * scaled by the percentage configured for the enchantment level, where levels
	 * above 3 use the third entry, and never less than 1.
	 */
	public static int scale(ServerConfig config, int max, int level) {
		if (!config.enchantRequired) {
			return max;
		}
		// With the requirement on and no enchantment, only the one broken block is allowed.
		if (level <= 0) {
			return 1;
		}
		// Clamped so levels 4 and up read index 2. For example, level 5 with max 64 and a third
		// entry of 50 gives 32.
		int step = Math.min(level, ServerConfig.ENCHANT_MAX_LEVEL) - 1;
		// The floor of 1 matters when rounding hits zero. For example, max 1 at 10 percent rounds
		// 0.1 down to 0.
		return Math.max(1, (int) Math.round(max * config.enchantLevelPercent.get(step) / 100.0));
	}

	/**
	 * Whether the item matches an entry of the admin's enchantable item list;
	 * entries starting with {@code #} are item tags.
	 */
	public static boolean canEnchant(ServerConfig config, ItemStack stack) {
		String id = ToolFilter.idOf(stack);
		for (String entry : config.enchantItems) {
			if (entry == null) continue;
			String filter = entry.trim();
			// A leading # means an item tag; anything else is an id filter on the item's id.
			if (filter.startsWith("#") ? Tags.isIn(stack, filter.substring(1)) : BlockMatcher.matchesFilter(filter, id)) {
				return true;
			}
		}
		return false;
	}

	/** The given sources with the Deep Harvest data pack source appended. */
	public static RepositorySource[] withPack(RepositorySource[] sources) {
		// The copy has one extra slot, so the Deep Harvest source always comes last.
		RepositorySource[] out = Arrays.copyOf(sources, sources.length + 1);
		out[sources.length] = DeepHarvestPack.source();
		return out;
	}

	/** Whether the enchantment can be obtained at all. */
	public static boolean obtainable(ServerConfig config) {
		// When the enchantment is not required, every find tag is written empty.
		return config.enchantRequired;
	}
}
