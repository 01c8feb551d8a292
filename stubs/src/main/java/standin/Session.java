// Stand-in host (the host's, not the mod's): one game inside its class loader — the mod loaded, a server and a
// player — and the console lines that act on the server. apply(line) runs a line and returns what it printed;
// lines it does not know go to the client's console.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Runs every line inside capture, which swaps Game.out for a buffer and restores it even when the
 * line fails, so each call returns only what that line printed. An IllegalArgumentException
 * becomes a one-line "error:" message, while any other failure also prints a stack trace to
 * standard error. Session keeps no game state of its own: the server, the player, the connection
 * flag and the server kind live in Game's static fields, so stop, server and join must keep them
 * consistent between them. For example, stop leaves first, so the logout hooks fire while the
 * server still runs. Step takes a snapshot of block changes, entities, tool damage and exhaustion
 * before a break or use and compares against it afterwards.
 */
public final class Session implements Function<String, String>, Supplier<String> {
    private static final String PLAYER_NAME = "Player";

    private final String startup;

    public Session(String loader, Path configDir) {
        Game.loader = loader;
        Game.configDir = configDir;
        startup = capture(() -> {
            Files.createDirectories(configDir);
            LoaderHooks.loadMod();
            Game.out.println(loader + ": mod loaded, config in " + configDir);
            startServer();
            join();
        });
    }

    @Override
    public String get() {
        return startup;
    }

    @Override
    public String apply(String line) {
        return capture(() -> run(line.trim()));
    }

    private interface Action {
        void run() throws Exception;
    }

    private static String capture(Action action) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream before = Game.out;
        Game.out = new PrintStream(buffer, true, StandardCharsets.UTF_8);
        try {
            action.run();
        } catch (IllegalArgumentException e) {
            Game.out.println("error: " + e.getMessage());
        } catch (Exception | LinkageError e) {
            Game.out.println("error: " + e);
            e.printStackTrace();
        } finally {
            Game.out.flush();
            Game.out = before;
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    private void run(String line) throws Exception {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "set" -> set(pos(w, 1), block(arg(w, 4)));
            case "fill" -> fill(pos(w, 1), pos(w, 4), block(arg(w, 7)));
            case "show" -> show(pos(w, 1), pos(w, 4));
            case "give" -> give(arg(w, 1), w.length > 2 ? Integer.parseInt(w[2]) : 0);
            case "enchant" -> enchant(arg(w, 1), Integer.parseInt(arg(w, 2)));
            case "gamemode" -> gamemode(arg(w, 1));
            case "op" -> op(Integer.parseInt(arg(w, 1)));
            case "pos" -> pos(w);
            case "look" -> look(pos(w, 1), face(arg(w, 4)));
            case "break" -> breakBlock(pos(w, 1));
            case "mine" -> mine(pos(w, 1));
            case "use" -> use(pos(w, 1));
            case "console" -> command(line.substring("console".length()).trim(), true);
            case "join" -> join();
            case "leave" -> leave();
            case "stop" -> stop();
            case "server" -> server(arg(w, 1));
            case "status" -> status();
            case "files" -> files();
            default -> {
                if (line.startsWith("/")) {
                    command(line, false);
                } else if (!ClientConsole.run(line)) {
                    Game.out.println("unknown line: " + line);
                }
            }
        }
        if (Game.server != null && Game.server.isRunning()) {
            Game.server.runAllTasks();
        }
    }

    // ---------------------------------------------------------------- parsing

    private static String arg(String[] w, int i) {
        if (i >= w.length) {
            throw new IllegalArgumentException("missing argument " + i + " of '" + w[0] + "'");
        }
        return w[i];
    }

    private static BlockPos pos(String[] w, int i) {
        return new BlockPos(Integer.parseInt(arg(w, i)), Integer.parseInt(arg(w, i + 1)), Integer.parseInt(arg(w, i + 2)));
    }

    private static Direction face(String name) {
        return Direction.valueOf(name.toUpperCase(Locale.ROOT));
    }

    private static Block block(String text) {
        Identifier id = Identifier.tryParse(text);
        if (id == null || !BuiltInRegistries.BLOCK.keySet().contains(id)) {
            throw new IllegalArgumentException("unknown block " + text);
        }
        return BuiltInRegistries.BLOCK.getValue(id);
    }

    private static String id(Block block) {
        return BuiltInRegistries.BLOCK.getKey(block).toString();
    }

    private static String at(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    private static String at(double x, double y, double z) {
        return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", x, y, z);
    }

    private static ServerPlayer player() {
        if (Game.player == null || !Game.connected) {
            throw new IllegalArgumentException("not connected (use 'join')");
        }
        return Game.player;
    }

    private static MinecraftServer server() {
        if (Game.server == null || !Game.server.isRunning()) {
            throw new IllegalArgumentException("no server running (use 'server hosted|remote|vanilla')");
        }
        return Game.server;
    }

    private static ServerLevel level() {
        return server().overworld();
    }

    // ---------------------------------------------------------------- the world

    private static void set(BlockPos pos, Block block) {
        if (!level().isInWorldBounds(pos)) {
            throw new IllegalArgumentException(at(pos) + " is outside the world");
        }
        boolean changed = level().setBlock(pos, block.defaultBlockState());
        // Unlike vanilla /setblock and /fill, which fail when nothing changes, an unchanged block
        // here is only reported as "already" (and fill reports 0 blocks).
        Game.out.println((changed ? "set " : "already ") + at(pos) + " " + id(block));
    }

    private static void fill(BlockPos a, BlockPos b, Block block) {
        BlockPos min = new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
        BlockPos max = new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
        long volume = (long) (max.getX() - min.getX() + 1) * (max.getY() - min.getY() + 1) * (max.getZ() - min.getZ() + 1);
        if (volume > 32768) {
            throw new IllegalArgumentException("too many blocks in the area (" + volume + ", at most 32768)");
        }
        int changed = 0;
        for (int y = min.getY(); y <= max.getY(); y++) {
            for (int z = min.getZ(); z <= max.getZ(); z++) {
                for (int x = min.getX(); x <= max.getX(); x++) {
                    if (level().setBlock(new BlockPos(x, y, z), block.defaultBlockState())) {
                        changed++;
                    }
                }
            }
        }
        Game.out.println("filled " + changed + " blocks with " + id(block) + " (" + at(min) + " to " + at(max) + ")");
    }

    /** Prints the area one layer at a time, top first: x across, z down; '.' is air, '@' the player's feet. */
    private static void show(BlockPos a, BlockPos b) {
        int x1 = Math.min(a.getX(), b.getX()), x2 = Math.max(a.getX(), b.getX());
        int y1 = Math.min(a.getY(), b.getY()), y2 = Math.max(a.getY(), b.getY());
        int z1 = Math.min(a.getZ(), b.getZ()), z2 = Math.max(a.getZ(), b.getZ());
        if ((long) (x2 - x1 + 1) * (y2 - y1 + 1) * (z2 - z1 + 1) > 32768) {
            throw new IllegalArgumentException("area too large to show");
        }
        Map<Block, Character> legend = new LinkedHashMap<>();
        String symbols = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        BlockPos feet = Game.player != null && Game.connected ? Game.player.blockPosition() : null;
        Level level = level();
        for (int y = y2; y >= y1; y--) {
            Game.out.println("y=" + y + " (x " + x1 + ".." + x2 + " across, z " + z1 + ".." + z2 + " down)");
            for (int z = z1; z <= z2; z++) {
                StringBuilder row = new StringBuilder("  ");
                for (int x = x1; x <= x2; x++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (!state.isAir()) {
                        row.append(legend.computeIfAbsent(state.getBlock(), k -> symbols.charAt(legend.size() % symbols.length())));
                    } else {
                        row.append(pos.equals(feet) ? '@' : '.');
                    }
                }
                Game.out.println(row);
            }
        }
        legend.forEach((block, c) -> Game.out.println("  " + c + " = " + id(block)));
    }

    // ---------------------------------------------------------------- the player's hand and rights

    private static String describe(ItemStack stack) {
        if (stack.isEmpty()) {
            return "empty";
        }
        StringBuilder out = new StringBuilder(stack.getCount() + " " + stack.getItem());
        if (stack.isDamageableItem()) {
            out.append(" (damage ").append(stack.getDamageValue()).append('/').append(stack.getMaxDamage()).append(')');
        }
        stack.getEnchantments().forEach((id, level) -> out.append(" [").append(id).append(' ').append(level).append(']'));
        return out.toString();
    }

    private static void give(String text, int damage) {
        ServerPlayer player = player();
        Identifier id = Identifier.tryParse(text);
        if (id == null || !BuiltInRegistries.ITEM.keySet().contains(id) || id.getPath().equals("air")) {
            throw new IllegalArgumentException("unknown item " + text);
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(id));
        if (damage > 0) {
            if (!stack.isDamageableItem()) {
                throw new IllegalArgumentException(id + " takes no damage");
            }
            stack.setDamageValue(damage);
        }
        int slot = player.getInventory().getSelectedSlot();
        // The selected slot is overwritten, whatever it held, whereas vanilla /give adds to the
        // inventory and drops what does not fit.
        player.getInventory().setItem(slot, stack);
        Game.out.println("hand (slot " + slot + "): " + describe(stack));
    }

    private static void enchant(String text, int level) {
        ServerPlayer player = player();
        Identifier id = Identifier.tryParse(text);
        Registry<Enchantment> registry = server().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        Holder.Reference<Enchantment> holder = id == null ? null
                : registry.get(ResourceKey.create(Registries.ENCHANTMENT, id)).orElse(null);
        if (holder == null) {
            throw new IllegalArgumentException("unknown enchantment " + text + " (registered: " + registry.keySet() + ")");
        }
        ItemStack hand = player.getMainHandItem();
        if (hand.isEmpty() || !holder.value().isSupportedItem(hand)) {
            throw new IllegalArgumentException(hand.getItem() + " cannot support that enchantment");
        }
        if (level < 1 || level > holder.value().getMaxLevel()) {
            throw new IllegalArgumentException(level + " is out of range for " + id + " (max " + holder.value().getMaxLevel() + ")");
        }
        // Item support and level range are checked as in vanilla /enchant, but not whether the
        // enchantment conflicts with ones already on the item, which vanilla refuses.
        hand.enchant(holder, level);
        Game.out.println("enchanted: " + describe(hand) + " (" + holder.value().getFullname(level).getString() + ")");
    }

    private static void gamemode(String name) {
        GameType type = GameType.byName(name);
        if (type == null) {
            throw new IllegalArgumentException("unknown game mode " + name);
        }
        player().gameMode.changeGameModeForPlayer(type);
        Game.out.println("game mode " + type.getName());
    }

    private static void op(int level) {
        if (level < 0 || level > 4) {
            throw new IllegalArgumentException("operator level is 0..4");
        }
        // Vanilla /op always grants the server's configured operator level, whereas here the level
        // is chosen directly, from 0 to 4.
        server().getPlayerList().op(player().getUUID(), level);
        Game.out.println("operator level " + level);
    }

    // ---------------------------------------------------------------- where the player stands and aims

    private static void pos(String[] w) {
        ServerPlayer player = player();
        player.teleportTo(Double.parseDouble(arg(w, 1)), Double.parseDouble(arg(w, 2)), Double.parseDouble(arg(w, 3)));
        if (w.length > 4) {
            player.setYRot(Float.parseFloat(w[4]));
            player.setXRot(Float.parseFloat(arg(w, 5)));
        }
        Game.out.println("at " + at(player.getX(), player.getY(), player.getZ()) + " yaw " + player.getYRot()
                + " pitch " + player.getXRot() + ", " + aim(player));
    }

    private static void look(BlockPos pos, Direction face) {
        ServerPlayer player = player();
        Vec3 target = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        Vec3 d = target.subtract(player.getEyePosition());
        player.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)) + 0.0F);
        player.setXRot((float) Math.toDegrees(Math.atan2(-d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
        Game.out.println(String.format(Locale.ROOT, "yaw %.1f pitch %.1f, ", player.getYRot(), player.getXRot()) + aim(player));
    }

    private static double reach(ServerPlayer player) {
        return player.isCreative() ? 5.0 : 4.5;
    }

    private static String aim(ServerPlayer player) {
        HitResult hit = player.pick(reach(player), 1.0F, false);
        if (hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK) {
            return "looking at " + id(player.level().getBlockState(block.getBlockPos()).getBlock()) + " "
                    + at(block.getBlockPos()) + " face " + block.getDirection().getName();
        }
        return "looking at nothing within reach";
    }

    // ---------------------------------------------------------------- breaking and using

    private static void breakBlock(BlockPos pos) {
        ServerPlayer player = player();
        ServerLevel level = level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            Game.out.println("nothing to break at " + at(pos));
            return;
        }
        if (!player.isCreative() && state.getDestroySpeed(level, pos) < 0) {
            Game.out.println(id(state.getBlock()) + " at " + at(pos) + " cannot be broken");
            return;
        }
        Step step = new Step(player, level);
        boolean done = player.gameMode.destroyBlock(pos);
        Game.server.runAllTasks();
        if (!done) {
            Game.out.println("the break of " + id(state.getBlock()) + " at " + at(pos) + " did not happen");
        }
        step.report();
    }

    private static void use(BlockPos pos) {
        ServerPlayer player = player();
        ServerLevel level = level();
        HitResult hit = player.pick(reach(player), 1.0F, false);
        Direction face = hit instanceof BlockHitResult b && hit.getType() == HitResult.Type.BLOCK && b.getBlockPos().equals(pos)
                ? b.getDirection() : Direction.UP;
        Step step = new Step(player, level);
        ItemStack hand = player.getMainHandItem();
        Object result = player.gameMode.useItemOn(player, level, hand, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
        Game.server.runAllTasks();
        Game.out.println("use " + describe(hand) + " on " + at(pos) + " face " + face.getName() + ": " + result);
        step.report();
    }

    /** Computes the ticks this player needs to break the block, with and without the loader's break-speed hook. */
    private static void mine(BlockPos pos) {
        ServerPlayer player = player();
        ServerLevel level = level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            Game.out.println("nothing to mine at " + at(pos));
            return;
        }
        String what = id(state.getBlock()) + " at " + at(pos) + " with " + describe(player.getMainHandItem());
        if (player.isCreative()) {
            Game.out.println(what + ": instant (creative)");
            return;
        }
        float progress = state.getDestroyProgress(player, level, pos);
        float hardness = state.getDestroySpeed(level, pos);
        // This "vanilla" figure uses the tool's base speed only. The game's own player dig speed
        // also applies efficiency, haste, mining fatigue and the slowdowns for being under water
        // or off the ground, and this figure leaves all of those out.
        float vanilla = hardness < 0 ? 0 : player.getMainHandItem().getDestroySpeed(state) / hardness
                / (player.hasCorrectToolForDrops(state) ? 30 : 100);
        Game.out.println(what + ": " + ticks(progress) + " (vanilla " + ticks(vanilla) + ")"
                + (player.hasCorrectToolForDrops(state) ? "" : ", drops nothing with this tool"));
    }

    private static String ticks(float progress) {
        if (progress <= 0) {
            return "never";
        }
        if (progress >= 1) {
            return "instant";
        }
        int ticks = (int) Math.ceil(1 / progress);
        return String.format(Locale.ROOT, "%d ticks (%.2f s)", ticks, ticks / 20.0);
    }

    /** What one break or use changed: blocks, drops, experience, the tool and hunger. */
    private static final class Step {
        final ServerPlayer player;
        final ServerLevel level;
        final int mark;
        /** Entities there before, with their item count (orbs: their value). */
        final Map<Entity, Integer> before = new IdentityHashMap<>();
        final ItemStack tool;
        final int damage;
        final boolean wearable;
        final float exhaustion;

        Step(ServerPlayer player, ServerLevel level) {
            this.player = player;
            this.level = level;
            this.mark = level.changes().size();
            level.getEntities().forEach(e -> before.put(e, size(e)));
            this.tool = player.getMainHandItem();
            this.damage = tool.getDamageValue();
            this.wearable = tool.isDamageableItem();
            this.exhaustion = player.getTotalExhaustion();
        }

        static int size(Entity e) {
            return e instanceof ItemEntity item ? item.getItem().getCount() : e instanceof ExperienceOrb orb ? orb.getValue() : 0;
        }

        void report() {
            List<Level.BlockChange> changes = new ArrayList<>(level.changes().subList(mark, level.changes().size()));
            Map<String, List<String>> broken = new LinkedHashMap<>();
            Map<String, List<String>> changed = new LinkedHashMap<>();
            for (Level.BlockChange c : changes) {
                if (c.after().isAir()) {
                    broken.computeIfAbsent(id(c.before().getBlock()), k -> new ArrayList<>()).add(at(c.pos()));
                } else {
                    changed.computeIfAbsent(id(c.before().getBlock()) + " -> " + id(c.after().getBlock()), k -> new ArrayList<>()).add(at(c.pos()));
                }
            }
            int total = broken.values().stream().mapToInt(List::size).sum();
            Game.out.println("broken " + total + " block" + (total == 1 ? "" : "s"));
            broken.forEach((id, at) -> Game.out.println("  " + at.size() + " " + id + ": " + String.join(", ", at)));
            changed.forEach((what, at) -> Game.out.println("  changed " + at.size() + " " + what + ": " + String.join(", ", at)));
            Map<String, Integer> drops = new LinkedHashMap<>();
            int xp = 0;
            Map<String, Integer> orbs = new LinkedHashMap<>();
            for (Entity e : level.getEntities()) {
                if (!e.isAlive() || before.containsKey(e) && before.get(e) == size(e)) {
                    continue;
                }
                if (e instanceof ItemEntity item) {
                    drops.merge(item.getItem().getItem() + " at " + at(e.getX(), e.getY(), e.getZ()), item.getItem().getCount(), Integer::sum);
                } else if (e instanceof ExperienceOrb orb) {
                    xp += orb.getValue();
                    orbs.merge(at(e.getX(), e.getY(), e.getZ()), orb.getValue(), Integer::sum);
                }
            }
            Game.out.println(drops.isEmpty() ? "drops: none" : "drops (new or grown):");
            drops.forEach((what, count) -> Game.out.println("  " + count + " " + what));
            if (xp > 0) {
                Game.out.println("experience: " + xp + " in orbs at " + String.join(", ", orbs.keySet()));
            }
            if (wearable && tool.isEmpty()) {
                Game.out.println("tool: broke (damage was " + damage + ")");
            } else if (wearable) {
                Game.out.println("tool: " + tool.getItem() + " damage " + damage + " -> " + tool.getDamageValue() + " of " + tool.getMaxDamage()
                        + (player.getMainHandItem() != tool ? " (no longer in the hand)" : ""));
            }
            Game.out.println(String.format(Locale.ROOT, "exhaustion: +%.3f (food %d, saturation %.1f)",
                    player.getTotalExhaustion() - exhaustion, player.getFoodLevel(), player.getSaturationLevel()));
        }
    }

    // ---------------------------------------------------------------- commands

    private static void command(String command, boolean console) {
        if (!command.startsWith("/")) {
            throw new IllegalArgumentException("a command starts with /");
        }
        MinecraftServer server = server();
        if (console) {
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
        } else {
            server.getCommands().performPrefixedCommand(player().createCommandSourceStack(), command);
        }
    }

    // ---------------------------------------------------------------- connecting and servers

    private static void startServer() {
        Game.server = "hosted".equals(Game.serverKind) ? new IntegratedServer() : new DedicatedServer();
        Game.out.println("started a " + Game.serverKind + " server" + (Game.serverHasMod() ? " with the mod" : " without the mod")
                + "; data packs " + Game.server.getPackRepository().getSelectedIds());
    }

    private static void join() {
        if (Game.connected) {
            Game.out.println("already connected");
            return;
        }
        MinecraftServer server = server();
        if (Game.player == null || Game.player.getServer() != server) {
            Game.player = new ServerPlayer(server, server.overworld(), PLAYER_NAME);
            Game.player.setPos(0.5, 64, 0.5);
        }
        Game.connected = true;
        server.getPlayerList().placeNewPlayer(new Connection(), Game.player);
        server.runAllTasks();
        Game.out.println("joined the " + Game.serverKind + " server as " + PLAYER_NAME + " (operator level "
                + Game.player.getPermissionLevel() + ")");
    }

    private static void leave() {
        if (!Game.connected) {
            Game.out.println("not connected");
            return;
        }
        LoaderHooks.clientLoggingOut();
        Game.server.getPlayerList().remove(Game.player);
        Game.connected = false;
        Game.out.println("left the " + Game.serverKind + " server");
    }

    private static void stop() {
        if (Game.server == null) {
            Game.out.println("no server running");
            return;
        }
        if (Game.connected) {
            leave();
        }
        Game.server.stopServer();
        Game.server = null;
        Game.out.println("server stopped");
    }

    private static void server(String kind) {
        if (!List.of("hosted", "remote", "vanilla").contains(kind)) {
            throw new IllegalArgumentException("server hosted|remote|vanilla");
        }
        if (Game.server != null) {
            stop();
        }
        Game.serverKind = kind;
        startServer();
        join();
    }

    // ---------------------------------------------------------------- state

    private static void status() {
        Game.out.println("loader " + Game.loader + ", " + Game.serverKind + " server"
                + (Game.server != null && Game.server.isRunning() ? " at tick " + Game.server.getTickCount() : " (stopped)")
                + ", " + (Game.connected ? "connected" : "not connected"));
        ServerPlayer p = Game.player;
        if (p == null) {
            return;
        }
        Game.out.println("player " + p.getName().getString() + " at " + at(p.getX(), p.getY(), p.getZ())
                + String.format(Locale.ROOT, " yaw %.1f pitch %.1f", p.getYRot(), p.getXRot())
                + " facing " + p.getDirection().getName() + (p.isShiftKeyDown() ? ", sneaking" : "")
                + (Game.connected ? ", " + aim(p) : ""));
        Game.out.println("game mode " + p.gameMode.getGameModeForPlayer().getName()
                + (Game.server != null && Game.server.isRunning() ? ", operator level " + p.getPermissionLevel() : "")
                + String.format(Locale.ROOT, ", food %d, saturation %.1f, exhaustion %.3f, experience %d",
                p.getFoodLevel(), p.getSaturationLevel(), p.getTotalExhaustion(), p.getExperience()));
        Game.out.println("hand (slot " + p.getInventory().getSelectedSlot() + "): " + describe(p.getMainHandItem()));
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack stack = p.getInventory().getItem(i);
            if (!stack.isEmpty() && i != p.getInventory().getSelectedSlot()) {
                Game.out.println("  slot " + i + ": " + describe(stack));
            }
        }
        if (Game.server != null && Game.server.isRunning()) {
            Game.out.println("data packs " + Game.server.getPackRepository().getSelectedIds() + ", enchantments "
                    + Game.server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).keySet());
        }
    }

    private static void files() throws IOException {
        Path dir = Game.configDir;
        if (!Files.isDirectory(dir)) {
            Game.out.println(dir + ": no such folder");
            return;
        }
        Game.out.println(dir + ":");
        try (Stream<Path> walk = Files.walk(dir)) {
            for (Path file : walk.filter(Files::isRegularFile).sorted().toList()) {
                Game.out.println("  " + dir.relativize(file).toString().replace('\\', '/') + " (" + Files.size(file) + " bytes)");
            }
        }
    }
}
