package dev.dorlelix.mining;

import dev.dorlelix.config.ServerConfig;
import dev.dorlelix.shape.BlockMatcher;
import dev.dorlelix.shape.ToolFilter;

import java.util.Map;

import net.minecraft.world.item.ItemStack;

/**
 * Determines a hunger factor per tool, so that weaker tools can cost more.
 *
 * <ul>
 *   <li><b>Custom</b> — the factor of the tool's id from the table; unknown
 *       means 1, i.e. unchanged hunger</li>
 *   <li><b>Standard</b> — material from the name:
 *       wood x1.5, stone/gold x1.25, copper x1.1, iron x1, diamond x0.75,
 *       netherite x0.5; tools without such a prefix by durability, the
 *       lower the higher</li>
 * </ul>
 */
public final class ToolHunger {

  private ToolHunger() {}

  /** Material name prefixes and their factors. */
  private static final String[][] MATERIALS = {
      {"wooden_", "1.5"},
      {"golden_", "1.25"},
      {"stone_", "1.25"},
      {"copper_", "1.1"},
      {"iron_", "1"},
      {"diamond_", "0.75"},
      {"netherite_", "0.5"}
  };

  /**
   * The hunger factor for the tool; 1 unless the mode is custom or standard.
   */
  public static double factor(ServerConfig config, ItemStack tool) {
    // The mode is compared case-sensitively; any other value, including null, gives 1.
    if ("custom".equals(config.toolHungerMode)) {
      return custom(config, ToolFilter.idOf(tool));
    }
    if ("standard".equals(config.toolHungerMode)) {
      return standard(tool);
    }
    return 1;
  }

  /** Exact id first, then the first matching filter entry in the {@link BlockMatcher} sense. */
  private static double custom(ServerConfig config, String id) {
    // An exact id beats every filter. Filters are tried in the map's own iteration order.
    Double exact = config.toolHungerFactors.get(id);
    if (exact != null) {
      return exact;
    }
    for (Map.Entry<String, Double> entry : config.toolHungerFactors.entrySet()) {
      if (BlockMatcher.matchesFilter(entry.getKey(), id)) {
        return entry.getValue();
      }
    }
    return 1;
  }

  /** Standard table: material from the id prefix, otherwise from the durability. */
  private static double standard(ItemStack tool) {
    String id = ToolFilter.idOf(tool);
    // Without a ':' indexOf gives -1, so the whole id is used as the path.
    String path = id.substring(id.indexOf(':') + 1);
    // Prefixes are tried in array order, and the first match wins. Example:
    // "minecraft:iron_pickaxe" gives 1.
    for (String[] material : MATERIALS) {
      if (path.startsWith(material[0])) {
        return Double.parseDouble(material[1]);
      }
    }
    // Tools without a material prefix: the more durable, the stronger
    // the assumed material.
    if (!tool.isDamageableItem()) {
      // A tool without durability is rated like wood.
      return 1.5;
    }
    int durability = tool.getMaxDamage();
    // Examples: durability 1561 gives 0.75, 250 gives 1, and 59 gives 1.5.
    if (durability >= 2000) {
      return 0.5;
    }
    if (durability >= 1000) {
      return 0.75;
    }
    if (durability >= 200) {
      return 1;
    }
    if (durability >= 100) {
      return 1.25;
    }
    return 1.5;
  }

}
