package dev.dorlelix.enchant;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.dorlelix.DorleLix;
import dev.dorlelix.config.ServerConfig;
import dev.dorlelix.config.DorleLixConfig;
import dev.dorlelix.platform.Services;
import dev.dorlelix.shape.BlockMatcher;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;

/**
 * The data pack behind the Deep Harvest enchantment: the enchantment file, its
 * enchantable item tag written from the admin list, and the vanilla enchantment
 * tags that decide where it can be found. The files are written below the config
 * directory and read back as a built-in pack placed at the top.
 */
public final class DeepHarvestPack {

	/** The id of the generated pack. */
	public static final String PACK_ID = "dorlelix/" + DeepHarvest.PATH;

	/**
	 * The output text must be stable, because put compares it with the file on disk. HTML escaping
	 * is off, so the enchantment name is written as typed.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

	private DeepHarvestPack() {
	}

	private static Path root() {
		return Services.PLATFORM.getConfigDirectory().resolve("dorlelix-generated").resolve(DeepHarvest.PATH);
	}

	/** The repository source; it materialises the files on every pack scan, so a config change takes effect on the next reload. */
	public static RepositorySource source() {
		return onLoad -> {
			Path root = root();
			try {
				write(DorleLixConfig.localRules(), root);
			} catch (IOException | RuntimeException e) {
				DorleLix.LOG.error("Could not write the Deep Harvest data pack", e);
				// If writing fails, the pack is left out of this scan and the enchantment is
				// absent until a later scan succeeds.
				return;
			}
			PackLocationInfo info = new PackLocationInfo(PACK_ID, literal("DorleLix: Deep Harvest"), PackSource.BUILT_IN, Optional.empty());
			// Required and placed at the top, so the pack stays selected.
			Pack pack = Pack.readMetaAndCreate(info, new PathPackResources.PathResourcesSupplier(root), PackType.SERVER_DATA, new PackSelectionConfig(true, Pack.Position.TOP, false));
			// This is null when the pack metadata cannot be read.
			if (pack != null) {
				onLoad.accept(pack);
			} else {
				DorleLix.LOG.error("The Deep Harvest data pack could not be read from {}", root);
			}
		};
	}

	// Set while a rewrite and reload is scheduled, so further calls to apply before it runs are ignored.
	private static volatile boolean reloadPending;

	/** Schedules one rewrite of the pack files followed by a data reload on the server thread. */
	public static void apply(MinecraftServer server) {
		if (reloadPending) {
			return;
		}
		reloadPending = true;
		server.schedule(new TickTask(server.getTickCount(), () -> {
			// The flag is cleared before writing, so a config change made while this task runs
			// schedules another rewrite.
			reloadPending = false;
			try {
				write(DorleLixConfig.localRules(), root());
			} catch (IOException | RuntimeException e) {
				DorleLix.LOG.error("Could not write the Deep Harvest data pack", e);
				return;
			}
			// Reloading the selected packs makes the source scan again, which writes the files a
			// second time from the same rules.
			server.reloadResources(server.getPackRepository().getSelectedIds());
		}));
	}

	private static void write(ServerConfig rules, Path root) throws IOException {
		JsonObject pack = new JsonObject();
		pack.addProperty("description", "DorleLix: Deep Harvest");
		// both the older and the newer pack format fields
		pack.addProperty("pack_format", 48);
		JsonObject supported = new JsonObject();
		supported.addProperty("min_inclusive", 48);
		supported.addProperty("max_inclusive", 9999);
		pack.add("supported_formats", supported);
		pack.addProperty("min_format", 48);
		pack.addProperty("max_format", 9999);
		JsonObject meta = new JsonObject();
		meta.add("pack", pack);
		put(root.resolve("pack.mcmeta"), meta);

		Path data = root.resolve("data");
		// This must name the enchantment file written below under data/dorlelix/enchantment.
		String self = "dorlelix:deep_harvest";
		String itemTag = "dorlelix:deep_harvest_enchantable";

		JsonObject enchantment = new JsonObject();
		JsonObject description = new JsonObject();
		description.addProperty("text", rules.enchantName);
		enchantment.add("description", description);
		enchantment.addProperty("supported_items", "#" + itemTag);
		enchantment.addProperty("primary_items", "#" + itemTag);
		enchantment.addProperty("weight", 2);
		// Three levels, matching DeepHarvest.scale, which reads at most three percentage entries.
		enchantment.addProperty("max_level", ServerConfig.ENCHANT_MAX_LEVEL);
		// Level 1 costs 15 to 65. Each level above the first adds 9, so level 3 costs 33 to 83.
		enchantment.add("min_cost", cost(15, 9));
		enchantment.add("max_cost", cost(65, 9));
		enchantment.addProperty("anvil_cost", 4);
		JsonArray slots = new JsonArray();
		slots.add("mainhand");
		enchantment.add("slots", slots);
		put(data.resolve("dorlelix").resolve("enchantment").resolve(DeepHarvest.PATH + ".json"), enchantment);

		// the items it binds to
		put(data.resolve("dorlelix").resolve("tags").resolve("item").resolve(DeepHarvest.PATH + "_enchantable.json"), tag(itemEntries(rules)));

		// where it can be found
		boolean obtainable = DeepHarvest.obtainable(rules);
		Path vanillaTags = data.resolve("minecraft").resolve("tags").resolve("enchantment");
		// These tags are always written, empty when disabled, so turning a source off removes the
		// entry on the next rewrite. Replace is false, so vanilla entries are kept.
		put(vanillaTags.resolve("in_enchanting_table.json"), tag(only(self, obtainable && rules.enchantInTable)));
		put(vanillaTags.resolve("tradeable.json"), tag(only(self, obtainable && rules.enchantFromVillagers)));
		put(vanillaTags.resolve("on_random_loot.json"), tag(only(self, obtainable && rules.enchantInLoot)));
	}

	/**
	 * Item tag entries are ids or tags, never globs, so a filter containing {@code *}
	 * is expanded against the item registry.
	 */
	private static Set<String> itemEntries(ServerConfig rules) {
		// The linked set drops duplicates and keeps config order, so the written text stays the
		// same between runs.
		Set<String> out = new LinkedHashSet<>();
		for (String entry : rules.enchantItems) {
			if (entry == null || entry.isBlank()) continue;
			String filter = entry.trim();
			if (filter.startsWith("#") || !filter.contains("*")) {
				// A bare id gets the minecraft namespace, so "diamond_pickaxe" becomes
				// "minecraft:diamond_pickaxe". Tags are kept as written.
				out.add(filter.contains(":") || filter.startsWith("#") ? filter : "minecraft:" + filter);
				continue;
			}
			// Globs are expanded against the registry when the pack is written. A glob that
			// matches nothing adds no entries.
			for (Identifier key : BuiltInRegistries.ITEM.keySet()) {
				String id = key.toString();
				if (BlockMatcher.matchesFilter(filter, id)) {
					out.add(id);
				}
			}
		}
		return out;
	}

	/** One entry when asked for, none otherwise. */
	private static Set<String> only(String id, boolean included) {
		Set<String> out = new LinkedHashSet<>();
		if (included) out.add(id);
		return out;
	}

	private static JsonObject tag(Set<String> ids) {
		JsonArray values = new JsonArray();
		for (String id : ids) {
			JsonObject value = new JsonObject();
			value.addProperty("id", id);
			// Not required, so an unknown id is skipped instead of failing the whole tag.
			value.addProperty("required", false);
			values.add(value);
		}
		JsonObject tag = new JsonObject();
		tag.addProperty("replace", false);
		tag.add("values", values);
		return tag;
	}

	private static JsonObject cost(int base, int perLevel) {
		JsonObject cost = new JsonObject();
		cost.addProperty("base", base);
		cost.addProperty("per_level_above_first", perLevel);
		return cost;
	}

	private static void put(Path path, JsonObject json) throws IOException {
		Files.createDirectories(path.getParent());
		// rewrite only on change, so a reload after a config edit does not touch the files that did not change
		String text = GSON.toJson(json);
		// The files are compared as whole texts, so any change in content rewrites the file.
		if (Files.exists(path) && Files.readString(path, StandardCharsets.UTF_8).equals(text)) {
			return;
		}
		Files.writeString(path, text, StandardCharsets.UTF_8);
	}

	private static Component literal(String text) {
		return Component.literal(text);
	}
}
