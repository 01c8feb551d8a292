package dev.dorlelix.mining;

import dev.dorlelix.network.ConfigPacket;
import dev.dorlelix.network.StatePacket;
import dev.dorlelix.platform.Services;
import dev.dorlelix.shape.ShapeChoice;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side registry of each player's current mining intent: the active
 * shape, its size step and the aimed target, as last reported by the client.
 */
public final class PlayerStates {

  /**
   * A player with no entry mines as vanilla.
   */
  private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

  /** Players who have already been sent their config this session. */
  private static final Set<UUID> GREETED = ConcurrentHashMap.newKeySet();

  private PlayerStates() {}

  /** Sends the player the server's config, once per session. */
  public static void greetIfNeeded(ServerPlayer player) {
    // add() is false when the UUID is already present, so the config goes out again only after
    // forget or clear.
    if (GREETED.add(player.getUUID())) {
      Services.PLATFORM.sendConfigToClient(player, ConfigPacket.ofLocalRules(player));
    }
  }

  public static void update(ServerPlayer player, StatePacket packet) {
    // Both the packet flag and the shape itself must be active for anything to be stored.
    if (packet.active && packet.shape.isActive()) {
      // Inactive shapes are not stored; mining then runs as vanilla.
      STATES.put(player.getUUID(), new State(packet.shape, packet.sizeStep, packet.target, packet.face));
    } else {
      STATES.remove(player.getUUID());
    }
  }

  @Nullable
  public static State get(ServerPlayer player) {
    return STATES.get(player.getUUID());
  }

  /** Forgets everything about a player: intent, greeted status and the break-time cache. */
  public static void forget(ServerPlayer player) {
    STATES.remove(player.getUUID());
    GREETED.remove(player.getUUID());
    // Clears the cached shape size too, so it cannot outlive the intent it was computed from.
    BreakTime.forget(player);
  }

  /** Drops the state of all players. */
  public static void clear() {
    STATES.clear();
    GREETED.clear();
    BreakTime.clear();
  }

  /**
   * One player's mining intent.
   */
  public static final class State {
    private final ShapeChoice shape;
    private final int sizeStep;
    /** The block the player aimed at; {@code null} if none was sent. */
    @Nullable
    private final BlockPos target;
    @Nullable
    private final Direction face;

    /**
     * Each packet creates a new instance, and BreakTime compares intents by identity, so every
     * update invalidates its cached size.
     */
    State(ShapeChoice shape, int sizeStep, @Nullable BlockPos target, @Nullable Direction face) {
      this.shape = shape;
      this.sizeStep = sizeStep;
      this.target = target;
      this.face = face;
    }

    public ShapeChoice shape() {
      return shape;
    }

    public int sizeStep() {
      return sizeStep;
    }

    /**
     * The aimed face if {@code pos} is the aimed target, otherwise {@code null}.
     */
    @Nullable
    public Direction faceFor(BlockPos pos) {
      // Only the exact aimed block gets the face; any other position gets null.
      return target != null && target.equals(pos) ? face : null;
    }
  }
}
