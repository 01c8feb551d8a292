package dev.dorlelix.mining;

import dev.dorlelix.config.MatchMode;
import dev.dorlelix.config.ServerConfig;
import dev.dorlelix.config.DorleLixConfig;
import dev.dorlelix.platform.Services;
import dev.dorlelix.shape.BlockMatcher;
import dev.dorlelix.shape.MiningTool;
import dev.dorlelix.shape.ShapeCalculator;
import dev.dorlelix.shape.ShapeChoice;
import dev.dorlelix.shape.ShapeContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The mining engine. Invoked server-side whenever a player breaks a block or uses a
 * tool on a block. It resolves the player's selected shape, expands it into a block
 * list, breaks (or strips) the blocks as the player, collects the drops and charges
 * hunger.
 *
 * <p>The {@code BUSY} flag marks re-entrant breaks that happen while we iterate so the
 * harvest does not expand again from inside itself.
 */
public final class DorleLixMiner {

    /**
     * Per-thread re-entrancy guard. It is true only inside the harvest and strip loops, so the
     * breaks and uses those loops perform as the player return at once instead of expanding the
     * shape again. Every set to true is paired with a reset in a finally block.
     */
    private static final ThreadLocal<Boolean> BUSY = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /** Exhaustion charged per configured hunger point. */
    private static final float EXHAUSTION_PER_POINT = 4.0F;

    private DorleLixMiner() {
    }

    /**
     * Called after the origin block was broken. Returns the number of <em>extra</em> blocks
     * broken by the shape (0 when the shape is unavailable, disabled, or only the origin
     * matched). Drop collection at the player is scheduled for after the current task.
     */
    public static int onBlockBreak(ServerPlayer player, Level level, BlockPos origin, BlockState originState) {
        if (level.isClientSide() || BUSY.get()) {
            return 0;
        }
        PlayerStates.State stateOrNull = PlayerStates.get(player);
        if (stateOrNull == null) {
            return 0;
        }
        ServerConfig config = DorleLixConfig.localRules();

        ShapeChoice shape = stateOrNull.shape();
        if (!mayUse(player, shape, config)) {
            return 0;
        }

        ItemStack tool = player.getMainHandItem();
        // What mines this block: the held tool, or a fitting tool chosen by MiningTool.
        ItemStack miningTool = MiningTool.of(player, origin);
        // This checks the tool chosen by MiningTool, not the stack in the hand.
        if (config.requireToolInHand && !miningTool.isDamageableItem()) {
            return 0;
        }

        Direction face = resolveFace(player, origin, stateOrNull);
        ShapeContext ctx = ShapeContext.of(level, player, origin, originState, face, shape, stateOrNull.sizeStep(), config);
        List<BlockPos> targets = ShapeCalculator.compute(ctx);
        // Targets include the origin, so one entry means nothing extra.
        if (targets.size() <= 1) {
            // Nothing extra to break, but the origin's loot may still be collected.
            if (config.dropAtPlayer) {
                scheduleDropCollection(player, level, origin);
            }
            return 0;
        }

        // Drops near the origin are still collected after the extra breaks, for the origin's own
        // loot.
        int broken = harvest(player, level, origin, tool, config, targets);
        if (config.dropAtPlayer) {
            scheduleDropCollection(player, level, origin);
        }
        // Hunger scales with the tool chosen for the origin block.
        chargeHunger(player, config, broken, miningTool);
        return broken;
    }

    /**
     * A shape is usable only if it is active and available under the config, the player is
     * not in creative (unless allowed) and the player may build.
     */
    private static boolean mayUse(ServerPlayer player, ShapeChoice shape, ServerConfig config) {
        // A wire shape is checked against the config by its cells and derived name;
        // base shapes use the per-shape availability check.
        boolean allowed = shape.source() == ShapeChoice.Source.WIRE
                ? DorleLixConfig.isWireShapeAvailable(shape, config, player.getName().getString(),
                        PlayerShapes.nameOf(player, shape.cells()))
                : DorleLixConfig.isShapeAvailable(shape, config);
        if (!shape.isActive() || !allowed) {
            return false;
        }
        if (player.isCreative() && !config.allowInCreative) {
            return false;
        }
        return player.mayBuild();
    }

    /** Schedules collection of the drops around {@code origin} onto the player. */
    private static void scheduleDropCollection(final ServerPlayer player, final Level level, final BlockPos origin) {
        runAfterThis(level, () -> teleportDrops(level, origin, player));
    }

    /**
     * Queues {@code action} on the server as a tick task stamped with the current tick count,
     * so it runs after the task in progress. Does nothing when the level has no server.
     */
    private static void runAfterThis(final Level level, final Runnable action) {
        final MinecraftServer server = level.getServer();
        if (server == null) {
            return;
        }
        // The action is deferred rather than run inline, so the break or use in progress completes
        // first. The origin's drops or stripped state then exist when the action looks.
        server.schedule(new TickTask(server.getTickCount(), action));
    }

    /**
     * Called when a player uses a block with a hand. When stripping is enabled and the block
     * is not already stripped, the stripping of the rest of the shape is queued to run once
     * the use itself has been processed.
     */
    public static void onUseBlock(ServerPlayer player, InteractionHand hand, BlockPos origin) {
        if (BUSY.get() || hand != InteractionHand.MAIN_HAND) {
            return;
        }
        PlayerStates.State stateOrNull = PlayerStates.get(player);
        if (stateOrNull == null || !DorleLixConfig.localRules().stripLogs) {
            return;
        }
        ItemStack tool = player.getMainHandItem();
        Level level = levelOf(player);
        if (tool.isEmpty() || level.isClientSide() || !level.isLoaded(origin)) {
            return;
        }
        BlockState before = level.getBlockState(origin);
        if (before.isAir() || BlockMatcher.isStripped(before.getBlock())) {
            return; // already stripped: nothing to do
        }
        // The position may be mutable. The deferred lambda needs a fixed copy.
        final BlockPos pos = origin.immutable();
        runAfterThis(level, () -> stripRest(player, level, pos, before, tool, stateOrNull));
    }

    /**
     * Strips every other matching block of the shape around {@code origin}, once the origin
     * itself was stripped, by making the server-side use-item call for each block as the player.
     */
    private static void stripRest(ServerPlayer player, Level level, BlockPos origin, BlockState before,
            ItemStack tool, PlayerStates.State state) {
        // Time has passed since the click, so the player, the level and the chunk are checked
        // again.
        if (BUSY.get() || !player.isAlive() || levelOf(player) != level || !level.isLoaded(origin)) {
            return;
        }
        // This compares identity, not contents. A new stack of the same item also counts as a
        // switch.
        if (player.getMainHandItem() != tool || tool.isEmpty()) {
            return; // the player switched tools since the click
        }
        BlockState after = level.getBlockState(origin);
        // If the block is unchanged or not stripped, the click did something else, and the shape
        // is not applied.
        if (after.getBlock() == before.getBlock() || !BlockMatcher.isStripped(after.getBlock())) {
            return; // the click did not strip the origin block
        }
        ServerConfig config = DorleLixConfig.localRules();
        ShapeChoice shape = state.shape();
        if (!config.stripLogs || !mayUse(player, shape, config)) {
            return;
        }
        if (config.requireToolInHand && !tool.isDamageableItem()) {
            return;
        }
        Direction face = resolveFace(player, origin, state);
        // The context uses the state from before the click, because the origin now holds the
        // stripped block.
        ShapeContext ctx = ShapeContext.of(level, player, origin, before, face, shape, state.sizeStep(), config);
        List<BlockPos> targets = ShapeCalculator.compute(ctx);
        // Only blocks of the same wood group as the original origin block get stripped.
        BlockMatcher sameWood = new BlockMatcher(before, MatchMode.GROUPED, config);
        // Creative players and configs without preventToolBreak skip the durability reserve.
        final boolean guardTool = !player.isCreative() && config.preventToolBreak;
        int stripped = 0;
        BUSY.set(Boolean.TRUE);
        try {
            for (BlockPos pos : targets) {
                if (pos.equals(origin) || !level.isLoaded(pos)) {
                    continue;
                }
                // Stop when the tool left the hand or its next use would go below the kept durability.
                if (player.getMainHandItem() != tool || tool.isEmpty()
                        || (guardTool && tool.isDamageableItem()
                                && tool.getMaxDamage() - tool.getDamageValue() - 1 < config.keepDurability)) {
                    break;
                }
                BlockState was = level.getBlockState(pos);
                if (!sameWood.matches(was)) {
                    continue;
                }
                BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
                player.gameMode.useItemOn(player, level, tool, InteractionHand.MAIN_HAND, hit);
                // Only a block that actually changed counts toward hunger.
                if (level.getBlockState(pos).getBlock() != was.getBlock()) {
                    stripped++;
                }
            }
        } finally {
            BUSY.set(Boolean.FALSE);
        }
        chargeHunger(player, config, stripped, tool);
    }

    private static Level levelOf(ServerPlayer player) {
        return player.level();
    }

    /** Breaks every target as the player and returns how many were broken. */
    private static int harvest(ServerPlayer player, Level level, BlockPos origin,
                               ItemStack originalTool, ServerConfig config, List<BlockPos> targets) {
        final boolean guardTool = !player.isCreative() && config.preventToolBreak;
        // Durability cost of one break; replaced by the measured cost once a break damages the tool.
        int wear = 2;
        int broken = 0;
        // null when drops are neither collected at the player nor at the origin.
        final Set<ItemEntity> drops = (config.dropAtPlayer || config.dropsAtOrigin()) ? new LinkedHashSet<>() : null;
        final Vec3 spot = config.dropsAtOrigin()
                ? new Vec3(origin.getX() + 0.5, origin.getY() + 0.25, origin.getZ() + 0.5)
                : null;
        BUSY.set(Boolean.TRUE);
        try {
            for (BlockPos pos : targets) {
                if (pos.equals(origin) || !level.isLoaded(pos)) {
                    continue;
                }
                ItemStack held = player.getMainHandItem();
                // Only a damageable original tool ends the run when it leaves the hand. With a
                // bare hand or a non-damageable item, the run continues.
                if (originalTool.isDamageableItem() && (held != originalTool || held.isEmpty())) {
                    break; // the original tool broke or left the hand
                }
                // Each block may be mined with a different tool. Wear is measured on that tool.
                ItemStack using = MiningTool.of(player, pos);
                if (guardTool && isAboutToBreak(using, wear, config.keepDurability)) {
                    break; // tool would get too close to breaking; preserve it
                }
                int damageBefore = using.getDamageValue();
                // Stop at the first block the player could not harvest.
                if (config.requireCorrectTool && !player.isCreative()
                        && !Services.PLATFORM.canHarvest(player, level.getBlockState(pos), level, pos)) {
                    break;
                }
                if (player.gameMode.destroyBlock(pos)) {
                    broken++;
                    // Remember the tool's cost of one break.
                    int cost = using.getDamageValue() - damageBefore;
                    // A break that cost no durability keeps the previous estimate.
                    if (cost > 0) {
                        wear = cost;
                    }
                    if (drops != null) {
                        // Drops are collected right after each break, while they are still young
                        // enough to pass the age filter.
                        collectDrops(level, pos, drops);
                        moveOrbs(level, pos, player, spot);
                    }
                }
            }
        } finally {
            BUSY.set(Boolean.FALSE);
        }
        if (drops != null) {
            // Drops are gathered after the loop, so merging and moving happen outside the BUSY
            // section.
            gather(player, spot, drops);
        }
        return broken;
    }

    /** Adds the live item entities around {@code pos} that spawned within the last ticks. */
    private static void collectDrops(Level level, BlockPos pos, Collection<ItemEntity> out) {
        // The box is 4 blocks wide. The age limit of 2 ticks keeps items that were already lying
        // nearby from being pulled along.
        AABB box = new AABB(pos).inflate(1.5);
        out.addAll(level.getEntitiesOfClass(ItemEntity.class, box,
                item -> item.isAlive() && item.tickCount <= 2));
    }

    /**
     * Merges the collected drops into as few entities as possible and moves the remaining ones
     * to {@code spot}, or onto the player when {@code spot} is null, without a pickup delay.
     * Does nothing when the player is dead.
     */
    private static void gather(ServerPlayer player, Vec3 spot, Collection<ItemEntity> drops) {
        if (!player.isAlive()) {
            return;
        }
        final List<ItemEntity> kept = new ArrayList<>();
        for (ItemEntity item : drops) {
            if (!item.isAlive()) {
                continue;
            }
            ItemStack stack = item.getItem();
            // Fold this drop into already kept drops of the same item first.
            for (ItemEntity target : kept) {
                if (stack.isEmpty()) {
                    break;
                }
                ItemStack into = target.getItem();
                // Example: max 64 and count 50 give room 14. An incoming 20 moves 14 and leaves 6.
                int room = into.getMaxStackSize() - into.getCount();
                if (room > 0 && sameStack(into, stack)) {
                    int moved = Math.min(room, stack.getCount());
                    // Both stacks are copied rather than changed in place. The identity test below
                    // then detects that this drop changed.
                    ItemStack grown = into.copy();
                    grown.grow(moved);
                    target.setItem(grown);
                    stack = stack.copy();
                    stack.shrink(moved);
                }
            }
            if (stack.isEmpty()) {
                // This drop was fully merged into kept drops, so its entity is removed.
                item.discard();
                continue;
            }
            if (stack != item.getItem()) {
                item.setItem(stack);
            }
            moveTo(item, player, spot);
            item.setNoPickUpDelay();
            kept.add(item);
        }
    }

    /** Whether two stacks hold the same item with the same components. */
    private static boolean sameStack(ItemStack a, ItemStack b) {
        return ItemStack.isSameItemSameComponents(a, b);
    }

    /** Moves an entity to the spot, or onto the player when there is none, and stops it. */
    private static void moveTo(net.minecraft.world.entity.Entity entity, ServerPlayer player, Vec3 spot) {
        if (spot != null) {
            entity.teleportTo(spot.x, spot.y, spot.z);
        } else {
            // The entity lands slightly above the player's feet.
            entity.teleportTo(player.getX(), player.getY() + 0.2, player.getZ());
        }
        entity.setDeltaMovement(Vec3.ZERO);
    }

    /** Moves the freshly spawned experience orbs around {@code pos}, like {@link #collectDrops}. */
    private static void moveOrbs(Level level, BlockPos pos, ServerPlayer player, Vec3 spot) {
        // With a fixed spot, orbs still move there when the player is dead.
        if (spot == null && !player.isAlive()) {
            return; // moving onto a dead player makes no sense
        }
        AABB box = new AABB(pos).inflate(1.5);
        for (net.minecraft.world.entity.ExperienceOrb orb : level.getEntitiesOfClass(
                net.minecraft.world.entity.ExperienceOrb.class, box,
                candidate -> candidate.isAlive() && candidate.tickCount <= 2)) {
            moveTo(orb, player, spot);
        }
    }

    /** Collects the fresh drops and orbs around {@code pos} onto the player. */
    private static void teleportDrops(Level level, BlockPos pos, ServerPlayer player) {
        if (!player.isAlive()) {
            return;
        }
        Set<ItemEntity> drops = new LinkedHashSet<>();
        collectDrops(level, pos, drops);
        gather(player, null, drops);
        moveOrbs(level, pos, player, null);
    }

    private static void chargeHunger(ServerPlayer player, ServerConfig config, int broken, ItemStack tool) {
        if (broken <= 0 || !config.hungerCost || config.hungerPerBlock <= 0) {
            return;
        }
        // The tool scales the hunger cost.
        final double points = broken * config.hungerPerBlock * ToolHunger.factor(config, tool);
        // Example: 10 blocks, 0.5 per block and factor 1 give 5 points, which is 20 exhaustion.
        player.causeFoodExhaustion((float) (points * EXHAUSTION_PER_POINT));
    }

    /**
     * True when the durability left after twice the given wear would drop below the kept
     * reserve {@code keep}. Non damageable tools are never about to break.
     */
    private static boolean isAboutToBreak(ItemStack stack, int wear, int keep) {
        // Example: max 100, damage 85, wear 2, keep 12 gives 100 - 85 - 4 = 11, below 12, so this
        // is true.
        return stack.isDamageableItem() && (stack.getMaxDamage() - stack.getDamageValue() - wear * 2) < keep;
    }

    /** Uses the face the client reported, else estimates from the player's view. */
    static Direction resolveFace(ServerPlayer player, BlockPos origin, PlayerStates.State state) {
        Direction reported = state.faceFor(origin);
        if (reported != null) {
            return reported;
        }
        // No reported face: raycast from the player and use the hit face on the origin.
        HitResult hit = player.pick(7.0, 0.0F, false);
        if (hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK
                && block.getBlockPos().equals(origin)) {
            return block.getDirection();
        }
        Vec3 view = player.getViewVector(1.0F);
        // The view vector points away from the player, so the face seen is the opposite of the
        // nearest direction. Example: looking straight down gives DOWN, so the face is UP.
        return nearest(view).getOpposite();
    }

    /** The axis aligned direction that best matches the given vector. */
    private static Direction nearest(Vec3 vector) {
        Direction best = Direction.NORTH;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction direction : Direction.values()) {
            double dot = vector.x * direction.getStepX()
                    + vector.y * direction.getStepY()
                    + vector.z * direction.getStepZ();
            // Strict comparison means that on ties the first direction in values() order wins. A
            // zero vector therefore yields the first direction.
            if (dot > bestDot) {
                bestDot = dot;
                best = direction;
            }
        }
        return best;
    }
}
