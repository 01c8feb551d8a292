package dev.dorlelix.mining;

import dev.dorlelix.client.DorleLixClient;
import dev.dorlelix.config.ServerConfig;
import dev.dorlelix.config.DorleLixConfig;
import dev.dorlelix.platform.Services;
import dev.dorlelix.shape.MiningTool;
import dev.dorlelix.shape.ShapeCalculator;
import dev.dorlelix.shape.ShapeChoice;
import dev.dorlelix.shape.ShapeContext;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Scales how long a player takes to break the targeted block by the size of
 * the active shape.
 *
 * <p>On the server the shape size is computed from the player's mining intent;
 * on the client it comes from the shape preview. Both are divided by the same
 * factor so the two sides stay in step.
 */
public final class BreakTime {

  /** How many ticks a cached shape size stays valid; see {@link Cached#matches}. */
  private static final int CACHE_TICKS = 10;
  /**
   * Keyed by player UUID. Entries leave only through forget, clear, or a lookup that finds no
   * intent.
   */
  private static final Map<UUID, Cached> CACHE = new ConcurrentHashMap<>();

  private BreakTime() {}

  /** Scales a break progress per tick. */
  public static float scaleProgress(Player player, BlockPos pos, BlockState state, float progress) {
    return scale(player, pos, state, progress, /* isSpeed */ false);
  }

  /** Scales a break speed (destroy speed with tool bonus). */
  public static float scaleSpeed(Player player, BlockPos pos, BlockState state, float speed) {
    return scale(player, pos, state, speed, /* isSpeed */ true);
  }

  private static float scale(Player player, BlockPos pos, BlockState state, float value, boolean isSpeed) {
    // A missing position or a zero or negative value is returned unchanged, so it is never
    // divided.
    if (pos == null || value <= 0) {
      return value;
    }

    int blocks;
    ServerConfig rules;
    // The server recomputes the shape from the reported intent. The client uses its preview. Any
    // other player's value stays vanilla.
    if (player instanceof ServerPlayer server) {
      rules = DorleLixConfig.localRules();
      if (!rules.scaleBreakTime) {
        return value;
      }
      blocks = serverShapeSize(server, pos, state, rules);
    } else if (levelOf(player).isClientSide()) {
      rules = DorleLixConfig.rules();
      if (!rules.scaleBreakTime) {
        return value;
      }
      blocks = DorleLixClient.previewSize(pos);
    } else {
      return value;
    }

    // 0 means no shape and 1 means the target alone; neither is scaled.
    if (blocks <= 1) {
      return value;
    }

    // Example: breakTimePerBlock 0.5 and 5 blocks give 1 + 0.5 * 4 = 3.
    double divisor = factor(rules, blocks);
    if (rules.breakSecondsPerBlock > 0) {
      // Adds breakSecondsPerBlock seconds (20 ticks each) per extra block on top
      // of the vanilla break time; for a speed the per-tick progress is derived first.
      float progress = isSpeed ? progressOf(player, pos, state, value) : value;
      if (progress > 0 && !Float.isInfinite(progress)) {
        // Multiplying by the progress makes the break take exactly 20 * seconds * (blocks - 1)
        // more ticks, because ticks = divisor / progress. Example: 0.5 s and 3 blocks add 20
        // ticks.
        divisor += 20.0 * rules.breakSecondsPerBlock * (blocks - 1) * progress;
      }
    }
    return (float) (value / divisor);
  }

  /**
   * How much the break speed or progress gets divided by; the target block
   * itself is not counted.
   */
  public static float factor(ServerConfig rules, int blocks) {
    // The max keeps a size of 0 from lowering the factor below 1.
    return (float) (1.0 + rules.breakTimePerBlock * Math.max(0, blocks - 1));
  }

  /** The per-tick break progress vanilla derives from the given speed. */
  private static float progressOf(Player player, BlockPos pos, BlockState state, float speed) {
    Level level = levelOf(player);
    float hardness = state.getDestroySpeed(level, pos);
    // Unbreakable (negative) or instant (0) hardness gives 0, so no seconds are added.
    if (hardness <= 0) {
      return 0;
    }
    boolean harvest = Services.PLATFORM.canHarvest(player, state, level, pos);
    // Vanilla uses 30 when the block drops with this tool and 100 when it does not.
    return (speed / hardness) / (harvest ? 30 : 100);
  }

  /**
   * The size of the shape that breaking the target block would mine, computed
   * from server data only; 0 when the player has no active shape or may not use it.
   */
  private static int serverShapeSize(ServerPlayer player, BlockPos pos, BlockState state, ServerConfig rules) {
    PlayerStates.State intent = PlayerStates.get(player);
    if (intent == null) {
      CACHE.remove(player.getUUID());
      return 0;
    }
    ShapeChoice shape = intent.shape();
    Cached cached = CACHE.get(player.getUUID());
    // The intent and state are compared by identity. A new intent object from any later packet
    // misses the cache.
    if (cached != null && cached.matches(pos, state, intent, player.tickCount)) {
      return cached.blocks;
    }

    // Wire shapes are also checked against the player's name and the name of their stored template
    // with the same cells. That name may be null.
    boolean allowed = shape.source() == ShapeChoice.Source.WIRE
        ? DorleLixConfig.isWireShapeAvailable(shape, rules, player.getName().getString(), PlayerShapes.nameOf(player, shape.cells()))
        : DorleLixConfig.isShapeAvailable(shape, rules);
    int blocks = 0;
    if (shape.isActive() && allowed && (!player.isCreative() || rules.allowInCreative)
        && (!rules.requireToolInHand || MiningTool.of(player, pos).isDamageableItem()) && player.mayBuild()) {
      Level level = levelOf(player);
      Direction face = DorleLixMiner.resolveFace(player, pos, intent);
      ShapeContext ctx = ShapeContext.of(level, player, pos, state, face, shape, intent.sizeStep(), rules);
      // A target the shape may not mine keeps its vanilla break time.
      if (ctx.canMine(pos, state)) {
        blocks = ShapeCalculator.compute(ctx).size();
      }
    }
    // A size of 0 is cached too, so a refused shape is not recomputed every tick. immutable()
    // stops a mutable position from changing the key later.
    CACHE.put(player.getUUID(), new Cached(pos.immutable(), state, intent, player.tickCount, blocks));
    return blocks;
  }

  public static void forget(ServerPlayer player) {
    CACHE.remove(player.getUUID());
  }

  public static void clear() {
    CACHE.clear();
  }

  private static Level levelOf(Player player) {
    return player.level();
  }

  /**
   * The last computed shape size per player. Valid for the same target
   * position, block state and intent, and only for a few ticks.
   */
  private record Cached(BlockPos pos, BlockState state, PlayerStates.State intent, int tick, int blocks) {
    boolean matches(BlockPos pos, BlockState state, PlayerStates.State intent, int now) {
      // now >= tick rejects a tick counter that went backwards. An entry stored at tick t serves
      // ticks t to t + 9.
      return this.intent == intent && this.state == state && this.pos.equals(pos)
          && now >= tick && now - tick < CACHE_TICKS;
    }
  }
}
