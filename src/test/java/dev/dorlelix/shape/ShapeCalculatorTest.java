/*
 * Runs ShapeCalculator.compute against a solid stone block around the origin (0, 60, 0) and checks
 * which positions each ShapeType, and a drawn CustomShape, gives for a hit face and a size step.
 * Every call goes through shape(), which packs the level, the player, the block state at the hit
 * position, the face, the choice, the step and the rules into a ShapeContext. The level and player
 * are static and built once, so blocks placed or a yaw turned in one test stay for later ones.
 * rules is an instance field that JUnit recreates for each test, so its changes last only that
 * test.
 */
package dev.dorlelix.shape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorlelix.config.ServerConfig;

import java.util.BitSet;
import java.util.List;
import java.util.Set;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The positions each shape covers around the block hit, with the size step and the caps.
class ShapeCalculatorTest {

    private static final BlockPos ORIGIN = new BlockPos(0, 60, 0);
    private static ServerLevel level;
    private static ServerPlayer player;
    private final ServerConfig rules = new ServerConfig();

    @BeforeAll
    static void stoneWorld() {
        // A server without the mod's loader: the calculator needs only the world and a player.
        standin.Game.serverKind = "vanilla";
        MinecraftServer server = new IntegratedServer();
        level = server.overworld();
        player = new ServerPlayer(server, level, "Steve");
        // The pickaxe in slot 0 has no enchantment, which the last test relies on.
        player.getInventory().setItem(0, new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("diamond_pickaxe"))));
        // The stone runs 41 blocks each way: x and z from -20 to 20, y from 40 to 80. The column
        // and layer counts below rely on these bounds.
        for (int x = -20; x <= 20; x++) {
            for (int y = 40; y <= 80; y++) {
                for (int z = -20; z <= 20; z++) {
                    level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState());
                }
            }
        }
    }

    private List<BlockPos> shape(ShapeChoice choice, BlockPos origin, Direction face, int step) {
        return ShapeCalculator.compute(ShapeContext.of(level, player, origin, level.getBlockState(origin),
                face, choice, step, rules));
    }

    private List<BlockPos> shape(ShapeType type, Direction face, int step) {
        return shape(ShapeChoice.of(type), ORIGIN, face, step);
    }

    private static Set<Integer> values(List<BlockPos> blocks, ToIntFunction<BlockPos> axis) {
        return blocks.stream().map(axis::applyAsInt).collect(Collectors.toSet());
    }

    @Test
    void floodsKeepToTheirDirectionsUpToTheCap() {
        List<BlockPos> layer = shape(ShapeType.LAYER, Direction.UP, 0);
        // The stone layer at y 60 holds 41 x 41 = 1681 blocks, so 64 is a cap on the flood, not
        // the edge of the stone.
        assertEquals(64, layer.size());
        assertEquals(ORIGIN, layer.get(0));
        assertEquals(Set.of(60), values(layer, BlockPos::getY));

        List<BlockPos> column = shape(ShapeType.COLUMN, Direction.UP, 0);
        // The column meets no cap: 41 is every stone block from y 40 to y 80.
        assertEquals(41, column.size());
        assertEquals(Set.of(0), values(column, BlockPos::getX));
        assertEquals(Set.of(0), values(column, BlockPos::getZ));

        // Without diagonals the first ring is the six face neighbours.
        rules.veinIncludeDiagonals = false;
        // 7 is the origin plus six, so the flood stops after its first ring.
        rules.maxBlocks = 7;
        Set<BlockPos> ring = Set.copyOf(shape(ShapeType.SHAPELESS, Direction.UP, 0));
        for (Direction d : Direction.values()) {
            assertTrue(ring.contains(ORIGIN.relative(d, 1)), d.toString());
        }
    }

    @Test
    void planesAndCubesFollowTheFaceAndTheSizeStep() {
        List<BlockPos> flat = shape(ShapeType.PLANE_3X3, Direction.UP, 0);
        assertEquals(9, flat.size());
        assertEquals(Set.of(60), values(flat, BlockPos::getY));
        // Hit on the north side, the plane stands upright at z 0. Step 1 raises the radius from 1
        // to 2, so 5 x 5 = 25.
        List<BlockPos> wall = shape(ShapeType.PLANE_3X3, Direction.NORTH, 1);
        assertEquals(25, wall.size());
        assertEquals(Set.of(0), values(wall, BlockPos::getZ));
        // Step -1 takes the radius to 0, leaving the origin alone.
        assertEquals(List.of(ORIGIN), shape(ShapeType.PLANE_3X3, Direction.UP, -1));
        // A step past maxSizeStep (2) is clamped: radius 3, 7x7.
        assertEquals(49, shape(ShapeType.PLANE_3X3, Direction.UP, 5).size());
        assertEquals(27, shape(ShapeType.CUBE_3X3X3, Direction.UP, 0).size());
    }

    @Test
    void tunnelsDigIntoTheFaceStandingOnTheFloorOrCentred() {
        // The south side was hit, so the tunnel runs north.
        List<BlockPos> floor = shape(ShapeType.TUNNEL_3X3, Direction.SOUTH, 0);
        // 90 = 3 wide x 3 high x 10 long. z runs from 0 to -9, and the default floor anchor puts
        // the origin in the bottom row, so y is 60 to 62.
        assertEquals(90, floor.size());
        assertEquals(Set.of(60, 61, 62), values(floor, BlockPos::getY));
        assertEquals(Set.of(-1, 0, 1), values(floor, BlockPos::getX));
        assertEquals(-9, floor.stream().mapToInt(BlockPos::getZ).min().getAsInt());

        rules.tunnelAnchor = "center";
        // Centred, the three rows drop by one, to y 59 to 61.
        assertEquals(Set.of(59, 60, 61), values(shape(ShapeType.TUNNEL_3X3, Direction.SOUTH, 0), BlockPos::getY));

        // Digging down, a grown 1x1 tunnel lies flat and centred whatever the anchor.
        rules.tunnelAnchor = "floor";
        List<BlockPos> shaft = shape(ShapeType.TUNNEL_1X1, Direction.UP, 1);
        // Step 1 widens the 1x1 to 3x3, so 144 blocks are 9 per layer over 16 layers, y 60 down to
        // 45.
        assertEquals(144, shaft.size());
        assertEquals(Set.of(-1, 0, 1), values(shaft, BlockPos::getZ));
        assertEquals(45, shaft.stream().mapToInt(BlockPos::getY).min().getAsInt());
    }

    @Test
    void staircasesClimbAheadOrFollowTheLookWhenHitFromAbove() {
        rules.staircaseLength = 3;
        // Each of the 3 steps is a floor block and the one above it, and each next step is one
        // north and one up: 3 x 2 = 6, in that order.
        assertEquals(List.of(ORIGIN, ORIGIN.above(), new BlockPos(0, 61, -1), new BlockPos(0, 62, -1),
                new BlockPos(0, 62, -2), new BlockPos(0, 63, -2)), shape(ShapeType.STAIRCASE_UP, Direction.SOUTH, 0));
        // The yaw stays on the shared static player for tests run after this one.
        player.setYRot(-90); // facing east
        List<BlockPos> down = shape(ShapeType.STAIRCASE_DOWN, Direction.UP, 0);
        // The far end lies two east and two below the origin, so hit from above the stair goes
        // down along the look.
        assertEquals(new BlockPos(2, 58, 0), down.get(down.size() - 2));
    }

    @Test
    void customCellsMapToRightUpAndForward() {
        BitSet cells = new BitSet();
        cells.set(CustomShape.index(1, 0, 0));
        cells.set(CustomShape.index(0, 2, 3));
        ShapeChoice drawn = ShapeChoice.personal(new CustomShape("Drawn", cells));
        // Digging north, right is east.
        assertEquals(List.of(ORIGIN, new BlockPos(1, 60, 0), new BlockPos(0, 62, -3)),
                shape(drawn, ORIGIN, Direction.SOUTH, 0));
    }

    @Test
    void capsReachAndUnmineableBlocksLimitTheShape() {
        rules.maxShapeBlocks = 5;
        // The cube's 27 blocks are cut to 5.
        assertEquals(5, shape(ShapeType.CUBE_3X3X3, Direction.UP, 0).size());
        rules.maxShapeBlocks = 256;
        rules.maxDistance = 1;
        // A reach of 1 cuts the tunnel to two blocks. Both caps are put back so they do not cut
        // the plane below.
        assertEquals(2, shape(ShapeType.TUNNEL_1X1, Direction.SOUTH, 0).size());
        rules.maxDistance = 64;

        // Water, bedrock, air and the blacklisted spawner stay out of a plane.
        BlockPos centre = new BlockPos(0, 80, 0);
        level.setBlock(centre.relative(Direction.EAST, 1), Blocks.WATER.defaultBlockState());
        level.setBlock(centre.relative(Direction.WEST, 1), Blocks.BEDROCK.defaultBlockState());
        level.setBlock(centre.relative(Direction.NORTH, 1), Blocks.AIR.defaultBlockState());
        level.setBlock(centre.relative(Direction.SOUTH, 1), Blocks.SPAWNER.defaultBlockState());
        // Nine cells less the four replaced neighbours leave 5.
        assertEquals(5, shape(ShapeChoice.of(ShapeType.PLANE_3X3), centre, Direction.UP, 0).size());

        // Deep Harvest required and the pickaxe not enchanted: nothing at all.
        rules.enchantRequired = true;
        assertTrue(shape(ShapeType.CUBE_3X3X3, Direction.UP, 0).isEmpty());
    }
}
