package dev.dorlelix.shape;

import dev.dorlelix.config.MatchMode;
import dev.dorlelix.config.ServerConfig;
import dev.dorlelix.enchant.DeepHarvest;
import dev.dorlelix.platform.Services;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Everything a {@link ShapeCalculator} needs to compute one mining action: the world,
 * the mining player, the block they actually clicked, the face they hit, and the relevant
 * server config.
 *
 * <p>The shape's <em>type</em> and its <em>size step</em> are kept separate: the type sets
 * the pattern, the step grows or shrinks it. A {@link BlockMatcher} is created up front,
 * using the match mode configured for the shape's category.
 */
public final class ShapeContext {

    private final Level level;
    private final Player player;
    private final BlockPos origin;
    private final BlockState originState;
    private final Direction hitFace;
    private final ShapeChoice choice;
    private final int sizeStep;
    private final ServerConfig config;
    private final BlockMatcher matcher;
    private final boolean toolAllowed;
    private final int enchantLevel;
    /** The tool the player is mining with — checked by the tool filter, the enchantment and the tool-in-hand rule. */
    private final ItemStack miningTool;

    private ShapeContext(
            Level level, Player player, BlockPos origin, BlockState originState,
            Direction hitFace, ShapeChoice choice, int sizeStep,
            ServerConfig config, BlockMatcher matcher
    ) {
        this.level = level;
        this.player = player;
        this.origin = origin;
        this.originState = originState;
        this.hitFace = hitFace;
        this.choice = choice;
        this.sizeStep = sizeStep;
        this.config = config;
        this.matcher = matcher;
        // The tool is resolved first because the enchantment level and toolAllowed both read it.
        this.miningTool = MiningTool.of(player, origin);
        this.enchantLevel = DeepHarvest.level(level, miningTool);
        // This is fixed at construction. With enchantRequired on, the tool needs a Deep Harvest
        // level above 0.
        this.toolAllowed = ToolFilter.allows(config, miningTool) && (!config.enchantRequired || this.enchantLevel > 0);
    }

    public static ShapeContext of(
            Level level, Player player, BlockPos origin, BlockState originState,
            Direction hitFace, ShapeChoice choice, int sizeStep, ServerConfig config
    ) {
        // The match mode follows the category. DISABLED (category NONE) falls back to STRICT.
        MatchMode mode = switch (choice.type().getCategory()) {
            case GEOMETRY -> config.geometryMatch();
            case FLOOD -> config.veinMatch();
            default -> MatchMode.STRICT;
        };
        return new ShapeContext(
            level, player, origin, originState, hitFace,
            choice, config.clampSizeStep(sizeStep), config, new BlockMatcher(originState, mode, config)
        );
    }

    public Level level() {
        return level;
    }

    public Player player() {
        return player;
    }

    public BlockPos origin() {
        return origin;
    }

    public BlockState originState() {
        return originState;
    }

    public Direction hitFace() {
        return hitFace;
    }

    /**
     * The direction the shape digs/extends: straight into the hit face. {@code hitFace}
     * is the side of the origin that was hit, so the dig goes {@link Direction#getOpposite()}.
     */
    public Direction mineDirection() {
        return hitFace.getOpposite();
    }

    public ShapeType shape() {
        return choice.type();
    }

    public ShapeChoice choice() {
        return choice;
    }

    /** The size step the player has set for this shape (already clamped). */
    public int sizeStep() {
        return sizeStep;
    }

    /**
     * The cross-section size for a tunnel: the given base size plus {@code 2 * step},
     * floored at 1, so an odd base stays odd — a centred 1, 3, 5, 7…
     */
    public int scaledCrossSection(int base) {
        // Base 3 with step 1 gives 5. Base 1 with step -1 gives max(1, -1) = 1.
        return Math.max(1, base + 2 * sizeStep);
    }

    /**
     * The extent for a plane/cube radius: the given base plus the step, floored
     * at 0 (a lone center block).
     */
    public int scaledRadius(int base) {
        // Base 1 with step -2 gives max(0, -1) = 0.
        return Math.max(0, base + sizeStep);
    }

    public ServerConfig config() {
        return config;
    }

    public BlockMatcher matcher() {
        return matcher;
    }

    /**
     * The cap to apply: geometric shapes use {@code maxShapeBlocks}, all others
     * {@code maxBlocks}. Scaled by the Deep Harvest enchantment.
     */
    public int maxBlocks() {
        // CUSTOM counts as GEOMETRY, so it also uses maxShapeBlocks.
        int max = choice.type().getCategory() == ShapeType.Category.GEOMETRY ? config.maxShapeBlocks : config.maxBlocks;
        return DeepHarvest.scale(config, max, enchantLevel);
    }

    /** The horizontal direction pointing ahead of the player, for staircases. */
    public Direction horizontalDirection() {
        Direction mine = mineDirection();
        // When digging up or down, the player's facing supplies the horizontal direction.
        if (mine.getAxis().isHorizontal()) return mine;
        else return player.getDirection();
    }

    /** Is {@code pos} within the per-axis reach cap of {@link #origin}? */
    public boolean withinReach(BlockPos pos) {
        // The limit applies per axis, so the reach is a cube around the origin. With a limit of 8,
        // an offset of (8, 8, 8) still passes.
        int limit = config.maxDistance;
        return Math.abs(pos.getX() - origin.getX()) <= limit
            && Math.abs(pos.getY() - origin.getY()) <= limit
            && Math.abs(pos.getZ() - origin.getZ()) <= limit;
    }

    /**
     * Whether a shape may include {@code pos}: in bounds, within reach, loaded, and passing
     * {@link #canMine(BlockPos, BlockState)} for the block there.
     */
    public boolean canMine(BlockPos pos) {
        // Bounds and reach are checked before any world read, so no block state is fetched outside
        // them.
        if (!level.isInWorldBounds(pos) || !withinReach(pos)) {
            return false;
        }
        // Unloaded positions are rejected without reading the block there.
        if (!level.isLoaded(pos)) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        return canMine(pos, state);
    }

    /**
     * The check for a known block state: the tool is allowed, the block is not air, a liquid
     * or indestructible, it matches the configured filter, and the configured tool rules hold
     * (a damageable tool in hand; outside creative, a tool able to harvest the block).
     */
    public boolean canMine(BlockPos pos, BlockState state) {
        if (!toolAllowed) {
            return false;
        }
        if (state.isAir() || state.getBlock() instanceof LiquidBlock) {
            return false;
        }
        // A negative destroy speed marks a block that cannot be broken.
        if (state.getDestroySpeed(level, pos) < 0.0F) {
            return false;
        }
        if (!matcher.matches(state)) {
            return false;
        }
        if (config.requireToolInHand && !miningTool.isDamageableItem()) {
            return false;
        }
        // Creative players skip the harvest check.
        if (config.requireCorrectTool && !player.isCreative()
                && !Services.PLATFORM.canHarvest(player, state, level, pos)) {
            return false;
        }
        return true;
    }
}
