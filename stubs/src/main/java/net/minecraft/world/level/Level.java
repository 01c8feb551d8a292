// Stand-in for Minecraft's Level (the host's, not the mod's): a world of blocks and entities with bounds and loaded chunks; a client level is a view of the server's.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;
    public static final int MAX_XZ = 30_000_000;

    /** One block change: where, and the states before and after. */
    public record BlockChange(BlockPos pos, BlockState before, BlockState after) {
    }

    /** What a level and its views share. */
    private static final class Storage {
        final Map<BlockPos, BlockState> blocks = new HashMap<>();
        final Set<Long> loadedChunks = new HashSet<>();
        final List<Entity> entities = new ArrayList<>();
        final List<BlockChange> changes = new ArrayList<>();
        /**
         * The fixed seed makes drops and experience repeat from run to run; Minecraft's level
         * random is not fixed.
         */
        final Random random = new Random(42);
        final MinecraftServer server;

        Storage(MinecraftServer server) {
            this.server = server;
        }
    }

    private final Storage storage;
    private final boolean clientSide;

    protected Level(MinecraftServer server, boolean clientSide) {
        this.storage = new Storage(server);
        this.clientSide = clientSide;
    }

    /** A view of viewOf's world: the same blocks, chunks, entities and server. */
    protected Level(Level viewOf, boolean clientSide) {
        this.storage = viewOf.storage;
        this.clientSide = clientSide;
    }

    @Override
    public boolean isClientSide() {
        return clientSide;
    }

    public MinecraftServer getServer() {
        return storage.server;
    }

    public RegistryAccess registryAccess() {
        return storage.server.registryAccess();
    }

    public Random getRandom() {
        return storage.random;
    }

    public boolean isInWorldBounds(BlockPos pos) {
        return pos.getY() >= MIN_Y && pos.getY() < MAX_Y
                && Math.abs(pos.getX()) < MAX_XZ && Math.abs(pos.getZ()) < MAX_XZ;
    }

    private static long chunkKey(BlockPos pos) {
        return (long) (pos.getX() >> 4) << 32 | (pos.getZ() >> 4) & 0xFFFFFFFFL;
    }

    public boolean isLoaded(BlockPos pos) {
        return isInWorldBounds(pos) && storage.loadedChunks.contains(chunkKey(pos));
    }

    /** Loads or unloads the chunk holding this position. */
    public void setChunkLoaded(BlockPos pos, boolean loaded) {
        if (loaded) {
            storage.loadedChunks.add(chunkKey(pos));
        } else {
            storage.loadedChunks.remove(chunkKey(pos));
        }
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Outside the height range this gives plain air; Minecraft gives void air there.
        if (!isLoaded(pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return storage.blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        // This is always null here; Minecraft returns the block entity at the position, if there
        // is one.
        return null;
    }

    /** Places the state (loading the chunk); false outside the world or when nothing changed. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state) {
        if (!isInWorldBounds(pos)) {
            return false;
        }
        setChunkLoaded(pos, true);
        BlockState before = getBlockState(pos);
        if (before == state) {
            return false;
        }
        if (state.isAir()) {
            storage.blocks.remove(pos.immutable());
        } else {
            storage.blocks.put(pos.immutable(), state);
        }
        storage.changes.add(new BlockChange(pos.immutable(), before, state));
        return true;
    }

    public boolean removeBlock(BlockPos pos) {
        return setBlock(pos, Blocks.AIR.defaultBlockState());
    }

    /** Every block change so far, oldest first (callers remember the size to see what a step changed). */
    public List<BlockChange> changes() {
        return storage.changes;
    }

    public boolean addFreshEntity(Entity entity) {
        storage.entities.add(entity);
        // This always reports success; Minecraft can refuse an entity, for example one whose UUID
        // is already in the level.
        return true;
    }

    public List<Entity> getEntities() {
        return storage.entities;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity entity : storage.entities) {
            // Only the entity's position is tested against the box; Minecraft tests the entity's
            // bounding box.
            if (type.isInstance(entity) && box.contains(entity.getX(), entity.getY(), entity.getZ())) {
                T t = type.cast(entity);
                if (filter.test(t)) {
                    out.add(t);
                }
            }
        }
        return out;
    }

    /** Ages every entity by a tick and forgets the removed ones. */
    public void tickEntities() {
        for (Entity entity : List.copyOf(storage.entities)) {
            if (entity.isAlive()) {
                entity.tick();
            }
        }
        storage.entities.removeIf(e -> !e.isAlive());
    }
}
