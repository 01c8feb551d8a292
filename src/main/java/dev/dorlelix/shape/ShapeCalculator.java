package dev.dorlelix.shape;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;

/**
 * Computes the world positions a {@link ShapeType} affects, anchored to the block the
 * player started mining. Positions are ordered outward from the origin and each one is
 * checked with {@link ShapeContext#canMine} before it is included, so the caller receives
 * only blocks that may be mined.
 *
 * <p>
 * Geometric shapes grow or shrink with the size step from {@link ShapeContext#sizeStep()};
 * flood shapes ignore it and are bounded by the block-count cap.
 */
public final class ShapeCalculator {

    /**
     * Built once and shared. Counts: 26 for the full 3x3x3 ring, 6 face neighbours, 8 and 4 in the
     * horizontal plane (y stays 0), and 2 straight up and down.
     */
    private static final List<Vec3i> NEIGHBOURS_26 = buildNeighbours(true, true);
    private static final List<Vec3i> NEIGHBOURS_6  = buildNeighbours(false, true);
    private static final List<Vec3i> NEIGHBOURS_PLANE_8 = buildNeighbours(true, false);
    private static final List<Vec3i> NEIGHBOURS_PLANE_4 = buildNeighbours(false, false);
    private static final List<Vec3i> NEIGHBOURS_VERTICAL =
            List.of(new Vec3i(0, 1, 0), new Vec3i(0, -1, 0));

    private ShapeCalculator() {
    }

    /**
     * The positions the shape contains, anchored at the origin and ordered outward — already
     * filtered against the world and capped at {@link ShapeContext#maxBlocks()}. Empty when
     * mining is not allowed at the origin.
     */
    public static List<BlockPos> compute(ShapeContext ctx) {
        // The origin is checked against its known state here, so flood and collect can add it
        // without testing it again.
        if (!ctx.canMine(ctx.origin(), ctx.originState())) {
            return Collections.emptyList();
        }
        boolean diagonals = ctx.config().veinIncludeDiagonals;
        return switch (ctx.shape()) {
            case SHAPELESS -> flood(ctx, diagonals ? NEIGHBOURS_26 : NEIGHBOURS_6);
            case LAYER -> flood(ctx, diagonals ? NEIGHBOURS_PLANE_8 : NEIGHBOURS_PLANE_4);
            case COLUMN -> flood(ctx, NEIGHBOURS_VERTICAL);
            // Base radius 1 gives 3x3. A size step of +1 gives radius 2 (5x5), and a step of -1
            // gives radius 0 (the origin only).
            case PLANE_3X3 -> collect(ctx, plane(ctx, ctx.scaledRadius(1)));
            case PLANE_5X5 -> collect(ctx, plane(ctx, ctx.scaledRadius(2)));
            case CUBE_3X3X3 -> collect(ctx, cube(ctx, ctx.scaledRadius(1)));
            // The cross-section grows by 2 per step, so it stays odd and centred. For example,
            // base 3 with step 1 gives 5x5.
            case TUNNEL_1X1 -> collect(ctx, tunnel(ctx, ctx.scaledCrossSection(1), ctx.scaledCrossSection(1), ctx.config().tunnel1x1Length));
            case TUNNEL_3X3 -> collect(ctx, tunnel(ctx, ctx.scaledCrossSection(3), ctx.scaledCrossSection(3), ctx.config().tunnel3x3Length));
            case STAIRCASE_UP -> collect(ctx, staircase(ctx, true, ctx.config().staircaseLength));
            case STAIRCASE_DOWN -> collect(ctx, staircase(ctx, false, ctx.config().staircaseLength));
            case CUSTOM -> collect(ctx, custom(ctx));
            // DISABLED and any type without a case yield nothing.
            default -> Collections.emptyList();
        };
    }

    /** BFS from the origin through all neighbours passing {@code canMine}; the origin is first. */
    private static List<BlockPos> flood(ShapeContext ctx, List<Vec3i> neighbourhood) {
        int max = ctx.maxBlocks();
        BlockPos origin = ctx.origin().immutable();
        List<BlockPos> result = new ArrayList<>();
        Set<BlockPos> visited = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        // The origin is seeded into visited, result and queue together. It is never re-added, and
        // it stays first even when max is 0 or less.
        visited.add(origin);
        result.add(origin);
        queue.add(origin);

        // Breadth-first order keeps closer blocks (by neighbour steps) ahead of farther ones when
        // the cap cuts the search short.
        while (!queue.isEmpty() && result.size() < max) {
            BlockPos current = queue.poll();
            for (Vec3i offset : neighbourhood) {
                // The cap is checked again per neighbour, so the result never exceeds max once the
                // origin is in.
                if (result.size() >= max) {
                    break;
                }
                BlockPos next = current.offset(offset);
                // visited.add runs before canMine, so a rejected position is marked visited and
                // never tested again from another neighbour.
                if (!visited.add(next) || !ctx.canMine(next)) {
                    continue;
                }
                result.add(next);
                queue.add(next);
            }
        }
        return result;
    }

    /** Square plane centred on the origin in the face plane, ring by ring outward. */
    private static List<BlockPos> plane(ShapeContext ctx, int radius) {
        Vec3i u;
        Vec3i v;
        // The plane spans the two axes perpendicular to the hit face: a top or bottom face gives
        // X/Z, an east or west face gives Y/Z, and a north or south face gives X/Y.
        switch (ctx.hitFace().getAxis()) {
            case Y -> {
                u = new Vec3i(1, 0, 0);
                v = new Vec3i(0, 0, 1);
            }
            case X -> {
                u = new Vec3i(0, 1, 0);
                v = new Vec3i(0, 0, 1);
            }
            default -> {
                u = new Vec3i(1, 0, 0);
                v = new Vec3i(0, 1, 0);
            }
        }
        BlockPos origin = ctx.origin();
        List<BlockPos> out = new ArrayList<>();
        for (int ring = 0; ring <= radius; ring++) {
            for (int a = -ring; a <= ring; a++) {
                for (int b = -ring; b <= ring; b++) {
                    // Only cells exactly on this ring's border are kept, so each cell appears once
                    // and rings come out nearest first. Radius 1 gives 1 + 8 = 9 cells.
                    if (Math.max(Math.abs(a), Math.abs(b)) != ring) {
                        continue;
                    }
                    out.add(origin.offset(u.getX() * a + v.getX() * b,
                            u.getY() * a + v.getY() * b,
                            u.getZ() * a + v.getZ() * b));
                }
            }
        }
        return out;
    }

    /** Solid cube of radius {@code radius} centred on the origin, ring by ring outward. */
    private static List<BlockPos> cube(ShapeContext ctx, int radius) {
        BlockPos origin = ctx.origin();
        List<BlockPos> out = new ArrayList<>();
        for (int ring = 0; ring <= radius; ring++) {
            for (int x = -ring; x <= ring; x++) {
                for (int y = -ring; y <= ring; y++) {
                    for (int z = -ring; z <= ring; z++) {
                        // This uses the same border test in 3D. Radius 1 gives 1 + 26 = 27 cells.
                        if (Math.max(Math.abs(x), Math.max(Math.abs(y), Math.abs(z))) != ring) {
                            continue;
                        }
                        out.add(origin.offset(x, y, z));
                    }
                }
            }
        }
        return out;
    }

    /**
     * A tunnel {@code length} blocks deep, {@code width} wide and {@code height} tall, starting
     * at the origin and going straight into the hit face — forward, then bottom to top, then
     * left to right. The cross-section rests on the origin's level when {@code anchorToFloor}
     * is on and the tunnel runs horizontally; otherwise it is centred on the origin.
     *
     * @param width  the cross-section size across
     * @param height the cross-section size up and down
     * @param length how far the tunnel digs; 1 breaks only the cross-section at the origin
     */
    private static List<BlockPos> tunnel(ShapeContext ctx, int width, int height, int length) {
        Direction mine = ctx.mineDirection();
        Direction up;
        Direction right;
        if (mine.getAxis().isVertical()) {
            // Digging up or down — build the cross-section flat, facing where the player looks.
            Direction facing = ctx.player().getDirection();
            up = facing;
            right = facing.getClockWise();
        } else {
            // Horizontal dig: the cross-section stands upright, its right side clockwise of the dig direction.
            up = Direction.UP;
            right = mine.getClockWise();
        }

        // This is the half-width each side of centre: width 3 gives s from -1 to 1.
        int halfWidth = (width - 1) / 2;
        int bottom;
        int top;
        if (height <= 1) {
            bottom = top = 0;
        } else if (ctx.config().anchorToFloor() && mine.getAxis().isHorizontal()) {
            // The origin sits on the bottom row. Height 3 gives rows 0, 1 and 2.
            bottom = 0;
            top = height - 1;
        } else {
            // The rows are centred on the origin. Height 3 gives rows -1 to 1.
            bottom = -((height - 1) / 2);
            top = bottom + height - 1;
        }

        BlockPos origin = ctx.origin();
        List<BlockPos> out = new ArrayList<>();
        // Depth 0 is the origin's own slice. A length of 0 or less yields no candidates, so
        // collect returns the origin alone.
        for (int d = 0; d < length; d++) {
            for (int t = bottom; t <= top; t++) {
                for (int s = -halfWidth; s <= halfWidth; s++) {
                    BlockPos pos = origin
                            .relative(mine, d)
                            .relative(right, s)
                            .relative(up, t);
                    out.add(pos);
                }
            }
        }
        return out;
    }

    /**
     * Two blocks tall per step, {@code length} steps long.
     * {@code rising}=true goes up and ahead, otherwise down and ahead.
     */
    private static List<BlockPos> staircase(ShapeContext ctx, boolean rising, int length) {
        Direction forward = ctx.horizontalDirection();
        Direction vertical = rising ? Direction.UP : Direction.DOWN;
        BlockPos origin = ctx.origin();
        List<BlockPos> out = new ArrayList<>();
        for (int step = 0; step < length; step++) {
            // Each step moves one block forward and one block vertically. Step 0 is the origin and
            // the block above it, so length 3 gives 6 positions.
            BlockPos lower = origin.relative(forward, step).relative(vertical, step);
            out.add(lower);
            out.add(lower.above());
        }
        return out;
    }

    /** A 7-deep grid of radius 3, filtered with the cells the player drew. */
    private static List<BlockPos> custom(ShapeContext ctx) {
        BitSet cells = ctx.choice().cells();
        // With no cells, collect still returns the origin alone.
        if (cells == null) {
            return Collections.emptyList();
        }
        Direction mine = ctx.mineDirection();
        Direction up;
        Direction right;
        if (mine.getAxis().isVertical()) {
            Direction facing = ctx.player().getDirection();
            up = facing;
            right = facing.getClockWise();
        } else {
            up = Direction.UP;
            right = mine.getClockWise();
        }
        BlockPos origin = ctx.origin();
        List<BlockPos> out = new ArrayList<>();
        // This walks a fixed 7-deep grid, with s and t each from -3 to 3, ring by ring within each
        // slice as plane does.
        for (int depth = 0; depth < CustomShape.SIZE; depth++) {
            for (int ring = 0; ring <= CustomShape.HALF; ring++) {
                for (int t = -ring; t <= ring; t++) {
                    for (int s = -ring; s <= ring; s++) {
                        if (Math.max(Math.abs(s), Math.abs(t)) != ring) {
                            continue;
                        }
                        if (!cells.get(CustomShape.index(s, t, depth))) {
                            continue;
                        }
                        out.add(origin.relative(mine, depth).relative(right, s).relative(up, t));
                    }
                }
            }
        }
        return out;
    }

    /**
     * Keeps each candidate that passes {@code canMine}, in order, stopping at
     * {@link ShapeContext#maxBlocks()}. The origin is always included.
     */
    private static List<BlockPos> collect(ShapeContext ctx, List<BlockPos> candidates) {
        int max = ctx.maxBlocks();
        LinkedHashSet<BlockPos> out = new LinkedHashSet<>();
        // The origin goes in first, so it leads the list and counts toward the cap. compute has
        // already checked it.
        out.add(ctx.origin().immutable());
        for (BlockPos candidate : candidates) {
            // The check happens before adding, so the size stops at max. The origin alone can
            // exceed a max below 1.
            if (out.size() >= max) {
                break;
            }
            // Positions are stored immutable so the set's hashing stays stable.
            BlockPos pos = candidate.immutable();
            // Duplicates, such as the origin returning as ring 0, are skipped before the canMine
            // call.
            if (out.contains(pos) || !ctx.canMine(pos)) {
                continue;
            }
            out.add(pos);
        }
        return new ArrayList<>(out);
    }

    /**
     * With vertical false, y stays 0. With diagonals false, only offsets that change exactly one
     * axis are kept.
     */
    private static List<Vec3i> buildNeighbours(boolean diagonals, boolean vertical) {
        List<Vec3i> out = new ArrayList<>();
        int yRange = vertical ? 1 : 0;
        for (int x = -1; x <= 1; x++) {
            for (int y = -yRange; y <= yRange; y++) {
                for (int z = -1; z <= 1; z++) {
                    if (x == 0 && y == 0 && z == 0) {
                        continue;
                    }
                    int nonZero = (x != 0 ? 1 : 0) + (y != 0 ? 1 : 0) + (z != 0 ? 1 : 0);
                    if (!diagonals && nonZero != 1) {
                        continue;
                    }
                    out.add(new Vec3i(x, y, z));
                }
            }
        }
        return List.copyOf(out);
    }

}
