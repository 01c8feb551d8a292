/*
 * Keeps all client-side mod state in static fields and updates it once per client tick. tick reads
 * the hold key and the crosshair and compares them with the inputs of the last recompute. When
 * they differ, or the refresh timer runs out, recompute rebuilds the block list, the exposed faces
 * and the outline edges. The HUD and the renderer read these through the accessors. handleScroll
 * only changes the selection or the size and marks the preview dirty, so the change shows on the
 * next tick. sendState ends every tick, and onDisconnect puts every field back to its starting
 * value.
 */
package dev.dorlelix.client;

import dev.dorlelix.DorleLix;
import dev.dorlelix.client.gui.DorleLixConfigScreen;
import dev.dorlelix.config.ClientConfig;
import dev.dorlelix.config.DorleLixConfig;
import dev.dorlelix.config.ServerConfig;
import dev.dorlelix.network.StatePacket;
import dev.dorlelix.platform.Services;
import dev.dorlelix.shape.CustomShape;
import dev.dorlelix.shape.MiningTool;
import dev.dorlelix.shape.ShapeCalculator;
import dev.dorlelix.shape.ShapeChoice;
import dev.dorlelix.shape.ShapeContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Client-side driver: reads the hold key and the crosshair every tick, keeps the shape preview
 * the HUD and the renderer draw from, turns the mouse wheel into shape cycling or size steps, and
 * tells the server what the player intends to mine.
 */
public final class DorleLixClient {

    /** The outline and fill of one preview block side that no other preview block covers. */
    public record Face(BlockPos pos, Direction direction) {
    }

    /** How long a remote server may stay silent after joining before the HUD says it lacks the mod (5 seconds). */
    private static final int MISSING_MOD_TICKS = 100;

    /**
     * The key state as read by the last tick; handleScroll checks this value rather than polling
     * the key itself.
     */
    private static boolean keyHeld;
    /**
     * HUD countdowns in ticks, set from hudLingerTicks by a scroll; each scroll zeroes the other
     * one, so at most one is non-zero.
     */
    private static int cycleLinger;
    private static int sizeLinger;
    /**
     * Ticks left during which wheel events change nothing and only report cancelHotbarScroll.
     */
    private static int scrollCooldown;
    /**
     * Ticks since the last recompute; it forces a rebuild every previewRefreshTicks even when no
     * input changed, so changes in the world reach the preview.
     */
    private static int refreshTimer;
    /**
     * Counts ticks that had a connection; only onDisconnect resets it, and isServerMissingMod
     * compares it with MISSING_MOD_TICKS.
     */
    private static int ticksConnected;

    /**
     * The block under the crosshair at the last tick, or null when the crosshair was not on a
     * block; face is null exactly when this is.
     */
    private static BlockPos target;
    private static Direction face;

    // The preview is replaced as a whole, never mutated, so a frame reads one consistent snapshot.
    private static BlockPos previewOrigin;
    /**
     * The blocks of the last computed shape; empty whenever any gate in recompute failed.
     */
    private static List<BlockPos> preview = List.of();
    /**
     * One entry per block side whose neighbour is not in the preview; a lone block gives six.
     */
    private static List<Face> faces = List.of();
    /**
     * Each entry holds six ints: the start x, y, z and then the end x, y, z of one unit-long edge.
     */
    private static List<int[]> edges = List.of();
    /**
     * Starts true so that the first tick computes a preview; handleScroll and invalidate set it
     * again.
     */
    private static boolean previewDirty = true;
    /**
     * The inputs of the last recompute, which tick compares with the current ones to decide
     * whether to rebuild.
     */
    private static ShapeChoice lastShape;
    private static int lastStep;
    /**
     * Compared by identity, not by equals.
     */
    private static ServerConfig lastRules;

    /**
     * A lazily built cache; null means it must be rebuilt, which invalidate and onDisconnect
     * force.
     */
    private static List<ShapeChoice> available;

    // What the server was last told, and whether the next packet carries the custom shapes.
    private static String lastSent;
    /**
     * True at start and after a disconnect, so the first packet sent to any server includes the
     * custom shapes.
     */
    private static boolean shapesPending = true;

    private DorleLixClient() {
    }

    /** Runs once per client tick. */
    public static void tick(Minecraft mc) {
        // Without a player or a level nothing runs, not even the counters, and the previous
        // preview stays in place.
        if (mc.player == null || mc.level == null) {
            return;
        }
        ClientConfig config = DorleLixConfig.client();
        DorleLixConfig.setLocalPlayer(mc.player.getName().getString());
        // Captured before the key is re-read, so a press or a release counts as a change below.
        boolean wasHeld = keyHeld;
        keyHeld = DorleLixKeys.ACTIVATE.isDown();
        // Only ticks that have a connection count toward the missing-mod delay.
        if (mc.getConnection() != null) {
            ticksConnected++;
        }

        BlockPos newTarget = null;
        Direction newFace = null;
        // Only a block hit gives a target; a miss or an entity hit leaves both values null, and
        // the recompute then empties the preview.
        if (mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            // immutable() so that a mutable position from the hit result is not held across ticks.
            newTarget = hit.getBlockPos().immutable();
            newFace = hit.getDirection();
        }
        // Adopted or forgotten server rules arrive as a new object; edits to the same rules show
        // at the next refresh.
        ServerConfig rules = DorleLixConfig.rules();
        if (rules != lastRules) {
            lastRules = rules;
            // Also drops the cached shape list, because availableShapes builds it from the rules.
            invalidate();
        }
        ShapeChoice shape = currentShape();
        // Clamped again every tick, so tighter server limits shrink the preview without rewriting
        // the saved sizeStep.
        int step = rules.clampSizeStep(config.sizeStep);
        // When changed is true, the || below skips the timer increment; recompute then resets the
        // timer to 0. With previewRefreshTicks of 20 and nothing changing, the 20th tick rebuilds
        // the preview.
        boolean changed = previewDirty || keyHeld != wasHeld || !Objects.equals(newTarget, target)
                || newFace != face || !shape.equals(lastShape) || step != lastStep;
        target = newTarget;
        face = newFace;
        if (changed || ++refreshTimer >= config.previewRefreshTicks) {
            recompute(mc, shape, step);
        }

        // The countdowns drop after the recompute, so the tick that set them still counts them at
        // full length.
        if (cycleLinger > 0) cycleLinger--;
        if (sizeLinger > 0) sizeLinger--;
        if (scrollCooldown > 0) scrollCooldown--;
        // A gesture ends once the key is up and the HUD has stopped lingering; only then is the
        // choice written to disk.
        if (!keyHeld && cycleLinger == 0 && sizeLinger == 0) {
            DorleLixConfig.saveClientIfDirty();
        }
        // Called every tick; sendState itself skips the packet when nothing differs from the last
        // one sent.
        sendState(mc, shape, step);
    }

    /** The mouse wheel, while the key is held in a world with no screen open; true when consumed. */
    public static boolean handleScroll(double deltaY) {
        Minecraft mc = Minecraft.getInstance();
        // Returning false leaves the wheel to the hotbar: the key is not held, there is no world,
        // or a screen is open.
        if (!keyHeld || deltaY == 0 || mc.player == null || mc.level == null || screenOpen(mc)) {
            return false;
        }
        ClientConfig config = DorleLixConfig.client();
        // During the cooldown the event is swallowed or passed on as the config says, but the
        // selection and the size stay as they are.
        if (scrollCooldown > 0) {
            return config.cancelHotbarScroll;
        }
        // With requireSneakToCycle, sneak+scroll cycles and a plain scroll sizes; without it, the
        // other way round.
        boolean cycle = config.requireSneakToCycle == mc.player.isShiftKeyDown();
        if (cycle) {
            List<ShapeChoice> shapes = availableShapes();
            // With nothing to cycle, the wheel goes back to the hotbar and no cooldown starts.
            if (shapes.isEmpty()) {
                return false;
            }
            // Wheel up goes back through the list, as it does on the hotbar.
            int index = shapes.indexOf(currentShape());
            // When the current shape is not in the list, wheel down (negative delta) picks the
            // first shape and wheel up the last. Otherwise the index wraps: with 4 shapes at index
            // 0, wheel up gives floorMod(-1, 4) = 3.
            int next = index < 0 ? (deltaY < 0 ? 0 : shapes.size() - 1)
                    : Math.floorMod(index + (deltaY < 0 ? 1 : -1), shapes.size());
            DorleLixConfig.selectShape(shapes.get(next));
            cycleLinger = config.hudLingerTicks;
            sizeLinger = 0;
        } else {
            // With sizeStep 0, wheel up asks for clampSizeStep(1); if the rules clamp it back to
            // 0, nothing is marked dirty, but the size HUD still lingers.
            int step = DorleLixConfig.rules().clampSizeStep(config.sizeStep + (deltaY > 0 ? 1 : -1));
            if (step != config.sizeStep) {
                config.sizeStep = step;
                // This only marks the config dirty; tick writes it to disk once the gesture is
                // over.
                DorleLixConfig.markClientDirty();
            }
            sizeLinger = config.hudLingerTicks;
            cycleLinger = 0;
        }
        // Both branches start the cooldown, so a quick series of wheel notches applies only one
        // step.
        scrollCooldown = config.scrollCooldownTicks;
        // Forces the next tick to rebuild even when the clamped step and the shape look unchanged.
        previewDirty = true;
        if (config.logScrollEvents) {
            DorleLix.LOG.info("Scroll {}: {} {}, size step {}", deltaY, cycle ? "cycled to" : "kept", currentShape(), config.sizeStep);
        }
        return config.cancelHotbarScroll;
    }

    /**
     * Builds the preview, faces and edges from the current target in one go and replaces each
     * field with a new immutable list; if any gate fails, all three become empty, which also
     * clears the count in previewSize.
     */
    private static void recompute(Minecraft mc, ShapeChoice shape, int step) {
        List<BlockPos> blocks = List.of();
        Player player = mc.player;
        ServerConfig rules = DorleLixConfig.rules();
        // Gated as the server gates it, so the preview shows what a break would really mine.
        if (keyHeld && target != null && face != null && shape.isActive() && DorleLixConfig.isShapeAvailable(shape)
                && (!player.isCreative() || rules.allowInCreative)
                && (!rules.requireToolInHand || MiningTool.of(player, target).isDamageableItem()) && player.mayBuild()) {
            blocks = ShapeCalculator.compute(ShapeContext.of(mc.level, player, target, mc.level.getBlockState(target),
                    face, shape, step, rules));
        }
        // A set, so each neighbour test in the loop below is a hash lookup.
        Set<BlockPos> set = new HashSet<>(blocks);
        List<Face> newFaces = new ArrayList<>();
        for (BlockPos pos : blocks) {
            // A side counts when its neighbour is not in the shape. A flat 3x3 plane gives 9 top,
            // 9 bottom and 12 rim sides, 30 in all.
            for (Direction direction : Direction.values()) {
                if (!set.contains(pos.relative(direction, 1))) {
                    newFaces.add(new Face(pos, direction));
                }
            }
        }
        // The origin is recorded even when the list is empty, so previewSize depends on the key
        // and the list as well.
        previewOrigin = target;
        preview = List.copyOf(blocks);
        faces = List.copyOf(newFaces);
        edges = outline(set);
        previewDirty = false;
        refreshTimer = 0;
        lastShape = shape;
        lastStep = step;
    }

    /**
     * The edges of the union's outline. Of the four cells around a block edge, the edge shows when
     * one or three are filled, or two that sit diagonally; two side by side form a flat face.
     */
    private static List<int[]> outline(Set<BlockPos> blocks) {
        // The key is the axis plus the start corner; a unit edge is shared by up to four blocks,
        // and this set makes sure it is tested only once.
        Set<List<Integer>> seen = new HashSet<>();
        List<int[]> out = new ArrayList<>();
        for (BlockPos pos : blocks) {
            for (int axis = 0; axis < 3; axis++) {
                for (int a = 0; a < 2; a++) {
                    for (int b = 0; b < 2; b++) {
                        // Each block contributes 12 candidate edges: 3 axes times the 4 corner
                        // offsets (a, b) across that axis.
                        int[] start = {pos.getX(), pos.getY(), pos.getZ()};
                        // The two axes across the edge, u and v; the edge runs along the third.
                        int u = (axis + 1) % 3;
                        int v = (axis + 2) % 3;
                        start[u] += a;
                        start[v] += b;
                        if (!seen.add(List.of(axis, start[0], start[1], start[2]))) {
                            continue;
                        }
                        boolean[] filled = new boolean[4];
                        int count = 0;
                        for (int i = 0; i < 4; i++) {
                            int[] cell = start.clone();
                            // Bit 1 of i picks the u offset and bit 0 the v offset. Index 0 is the
                            // cell at (-1, -1) from the start corner, 3 is at (0, 0), and 1 and 2
                            // are the other two. So cells 0 and 3 lie diagonal to each other, as
                            // do cells 1 and 2.
                            cell[u] -= 1 - (i >> 1);
                            cell[v] -= 1 - (i & 1);
                            filled[i] = blocks.contains(new BlockPos(cell[0], cell[1], cell[2]));
                            if (filled[i]) count++;
                        }
                        // Two filled cells with filled[0] == filled[3] means a diagonal pair. A
                        // lone block therefore yields 12 edges, and two blocks side by side along
                        // x yield 16 unit edges: the 4 edges on their shared face have two
                        // adjacent cells filled and are left out.
                        if (count == 1 || count == 3 || (count == 2 && filled[0] == filled[3])) {
                            int[] end = start.clone();
                            // Edges are one block long, so a long straight border is emitted as
                            // several unit pieces.
                            end[axis]++;
                            out.add(new int[] {start[0], start[1], start[2], end[0], end[1], end[2]});
                        }
                    }
                }
            }
        }
        return List.copyOf(out);
    }

    private static void sendState(Minecraft mc, ShapeChoice shape, int step) {
        // With no connection nothing is sent and lastSent stays as it was, so the same state is
        // sent once a connection exists.
        if (mc.getConnection() == null) {
            return;
        }
        boolean active = keyHeld && shape.isActive();
        // Used only to detect change; a null target or face appears as the text "null".
        String state = active + "|" + shape.wireId() + "|" + step + "|" + target + "|" + face;
        if (!shapesPending && state.equals(lastSent)) {
            return;
        }
        // The custom shapes are copied only when pending; otherwise the packet carries null in
        // their place.
        List<CustomShape> shapes = shapesPending ? List.copyOf(DorleLixConfig.client().customShapes) : null;
        lastSent = state;
        // Cleared as soon as a packet goes out; only markShapesChanged or onDisconnect set it
        // again.
        shapesPending = false;
        Services.PLATFORM.sendStateToServer(new StatePacket(active, shape, step, target, face, shapes));
    }

    public static boolean shouldDrawHud() {
        return keyHeld || cycleLinger > 0 || sizeLinger > 0;
    }

    public static boolean screenOpen(Minecraft mc) {
        return mc.screen != null;
    }

    public static ShapeChoice currentShape() {
        return DorleLixConfig.selectedShape();
    }

    public static boolean isCycleModeActive() {
        return cycleLinger > 0;
    }

    public static boolean isSizeModeActive() {
        return sizeLinger > 0;
    }

    /** The shapes the wheel cycles through: available under the rules and not hidden. */
    public static List<ShapeChoice> availableShapes() {
        if (available == null) {
            List<ShapeChoice> out = new ArrayList<>();
            for (ShapeChoice choice : DorleLixConfig.allShapes(DorleLixConfig.rules())) {
                if (DorleLixConfig.isShapeVisibleInCycle(choice)) {
                    out.add(choice);
                }
            }
            available = List.copyOf(out);
        }
        return available;
    }

    /** The size of the planes, cube and tunnels at the current step, as ShapeCalculator grows them; null for the others. */
    public static String sizeLabel() {
        // PLANE_3X3 at step 0 gives 2*1+1 = 3, so "3x3", and at step 1 it gives "5x5". At step -1
        // or lower, max(0, …) keeps it at "1x1". TUNNEL_1X1 at step 1 gives 1+2 = 3, and at step
        // -1 max(1, -1) gives 1.
        int step = DorleLixConfig.rules().clampSizeStep(DorleLixConfig.client().sizeStep);
        return switch (currentShape().type()) {
            case PLANE_3X3 -> square(2 * Math.max(0, 1 + step) + 1);
            case PLANE_5X5 -> square(2 * Math.max(0, 2 + step) + 1);
            case CUBE_3X3X3 -> {
                int side = 2 * Math.max(0, 1 + step) + 1;
                yield side + "x" + side + "x" + side;
            }
            case TUNNEL_1X1 -> square(Math.max(1, 1 + 2 * step));
            case TUNNEL_3X3 -> square(Math.max(1, 3 + 2 * step));
            default -> null;
        };
    }

    private static String square(int side) {
        return side + "x" + side;
    }

    /** On a remote server that has sent no rules some seconds after joining. */
    public static boolean isServerMissingMod() {
        // False while hosting, and false during the first MISSING_MOD_TICKS connected ticks after
        // any disconnect.
        return Minecraft.getInstance().getConnection() != null && !isHost()
                && !DorleLixConfig.hasServerRules() && ticksConnected >= MISSING_MOD_TICKS;
    }

    public static boolean isKeyHeld() {
        return keyHeld;
    }

    public static BlockPos targetPos() {
        return target;
    }

    public static List<BlockPos> preview() {
        return preview;
    }

    /** The preview's size when the key is held and {@code pos} is its origin, else 0. */
    public static int previewSize(BlockPos pos) {
        // pos must not be null; while previewOrigin is null the equals test fails and the result
        // is 0.
        return keyHeld && pos.equals(previewOrigin) ? preview.size() : 0;
    }

    public static List<Face> faces() {
        return faces;
    }

    public static List<int[]> edges() {
        return edges;
    }

    /** The four world corners of a block face, in order around it. */
    public static List<int[]> corners(BlockPos pos, Direction direction) {
        // For UP on (2, 62, 2) the axis is Y, u is z and v is x, and y becomes 63. The corners are
        // (2,63,2), (2,63,3), (3,63,3) and (3,63,2). For DOWN the sum of steps is -1, so y stays
        // at 62.
        int axis = direction.getAxis().ordinal();
        int u = (axis + 1) % 3;
        int v = (axis + 2) % 3;
        int[] base = {pos.getX(), pos.getY(), pos.getZ()};
        // A face on the positive side lies one block further along its axis.
        base[axis] += Math.max(0, direction.getStepX() + direction.getStepY() + direction.getStepZ());
        List<int[]> out = new ArrayList<>(4);
        int[][] around = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
        for (int[] step : around) {
            int[] corner = base.clone();
            corner[u] += step[0];
            corner[v] += step[1];
            out.add(corner);
        }
        // Returns a new list of new arrays on each call.
        return out;
    }

    /** Whether this client hosts the world it plays in. */
    public static boolean isHost() {
        return Minecraft.getInstance().getSingleplayerServer() != null;
    }

    /** Hosting, or the server sent the player shapes it only sends to players who may manage. */
    public static boolean canManageServer() {
        // && binds tighter than ||, so the host case does not need server rules.
        return isHost() || DorleLixConfig.hasServerRules() && DorleLixConfig.serverHasRule("playerShapes");
    }

    /** Sends a command, without its leading slash, to the server. */
    public static void sendCommand(String command) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // With no connection the command is dropped without notice.
        if (connection != null) {
            connection.sendCommand(command);
        }
    }

    public static void openScreen(Screen screen) {
        Minecraft.getInstance().gui.setScreen(screen);
    }

    public static void openConfigScreen() {
        // The screen open at the time of the call, possibly null, is passed to the new config
        // screen.
        openScreen(new DorleLixConfigScreen(Minecraft.getInstance().screen));
    }

    /** Drops the cached shape list and recomputes the preview on the next tick. */
    public static void invalidate() {
        // Recomputes nothing itself; the next tick sees previewDirty and does the rebuild.
        available = null;
        previewDirty = true;
    }

    /** The next state packet carries the client's custom shapes. */
    public static void markShapesChanged() {
        shapesPending = true;
    }

    /** Leaving a server: its rules and everything this class remembered of it go. */
    public static void onDisconnect() {
        // The server rules are forgotten first, and lastRules is cleared below, so the next tick
        // treats the rules as changed.
        DorleLixConfig.forgetServerRules();
        keyHeld = false;
        cycleLinger = 0;
        sizeLinger = 0;
        scrollCooldown = 0;
        refreshTimer = 0;
        ticksConnected = 0;
        target = null;
        face = null;
        previewOrigin = null;
        preview = List.of();
        faces = List.of();
        edges = List.of();
        lastShape = null;
        lastRules = null;
        lastSent = null;
        shapesPending = true;
        invalidate();
        // Any size or shape change not yet saved is written now, because the end-of-gesture save
        // in tick may never run.
        DorleLixConfig.saveClientIfDirty();
    }
}
