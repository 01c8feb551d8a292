// Stand-in for Minecraft's MinecraftServer (the host's, not the mod's): the world, players, ticks, tasks, commands and data packs.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;

public abstract class MinecraftServer {
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final ServerLevel level;
    private final PlayerList playerList;
    private final PackRepository packRepository;
    private final Commands commands = new Commands();
    private RegistryAccess registryAccess;
    private int tickCount;
    private boolean running = true;

    /** Builds the world, scans the data packs and registers the commands; opLevel is what players get unless opped. */
    protected MinecraftServer(int opLevel) {
        // This stub has a single level. Minecraft creates a level for each dimension.
        level = new ServerLevel(this);
        playerList = new PlayerList(this, opLevel);
        List<RepositorySource> sources = new ArrayList<>();
        sources.add(MinecraftServer::vanillaPack);
        if (standin.Game.serverHasMod()) {
            sources.addAll(standin.LoaderHooks.packSources());
        }
        packRepository = new PackRepository(sources.toArray(new RepositorySource[0]));
        packRepository.reload();
        packRepository.setSelected(packRepository.getAvailableIds());
        loadData();
        if (standin.Game.serverHasMod()) {
            standin.LoaderHooks.registerCommands(commands.getDispatcher());
        }
    }

    private static void vanillaPack(java.util.function.Consumer<Pack> onLoad) {
        PackLocationInfo info = new PackLocationInfo("vanilla", Component.literal("Default"), PackSource.BUILT_IN, Optional.empty());
        // The vanilla pack opens to null here, and loadData skips it, so vanilla data comes only
        // from Items.vanillaTags. Minecraft's vanilla pack holds real data files.
        onLoad.accept(new Pack(info, location -> null, PackType.SERVER_DATA, new PackSelectionConfig(true, Pack.Position.BOTTOM, false)));
    }

    public ServerLevel overworld() {
        return level;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    public Commands getCommands() {
        return commands;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public PackRepository getPackRepository() {
        return packRepository;
    }

    public boolean isRunning() {
        return running;
    }

    /** The console's command source: the server itself, with every right. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(null, this, Commands.LEVEL_OWNERS, "Server");
    }

    /** Queues the task; it runs when the server next works off its queue. */
    public void schedule(TickTask task) {
        tasks.add(task);
    }

    /** The host has a single thread, which is the server's, so this runs at once. */
    public void execute(Runnable runnable) {
        runnable.run();
    }

    /** Works off the queued tasks, including those they queue. */
    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** One server tick: the queued tasks, then the level's entities. */
    public void tickServer() {
        // This tick only runs tasks and ticks the one level. Minecraft's tick takes a time-budget
        // argument, ticks every dimension and also handles autosaving.
        tickCount++;
        runAllTasks();
        level.tick();
        runAllTasks();
    }

    /** Scans the pack sources again, selects these packs and loads their data. */
    public CompletableFuture<Void> reloadResources(Collection<String> selectedIds) {
        // Everything is reloaded before this method returns an already completed future. Minecraft
        // reloads data in the background and completes the future later.
        packRepository.reload();
        packRepository.setSelected(selectedIds);
        loadData();
        return CompletableFuture.completedFuture(null);
    }

    public void stopServer() {
        if (!running) {
            return;
        }
        for (var player : List.copyOf(playerList.getPlayers())) {
            // Players are only removed here. Minecraft also saves players and levels while
            // stopping.
            playerList.remove(player);
        }
        running = false;
        if (standin.Game.serverHasMod()) {
            standin.LoaderHooks.serverStopped(this);
        }
    }

    /** Registers the enchantments and item tags of the selected packs (later packs win). */
    private void loadData() {
        // Only enchantments and item tags are read here. Minecraft loads every data-driven
        // registry and every tag type from the selected packs.
        MappedRegistry<Enchantment> enchantments = new MappedRegistry<>(Registries.ENCHANTMENT);
        Map<Identifier, Enchantment> found = new LinkedHashMap<>();
        Map<Identifier, List<String>> tagEntries = new LinkedHashMap<>();
        Items.vanillaTags().forEach((tag, items) -> tagEntries.put(tag.location(),
                new ArrayList<>(items.stream().map(i -> BuiltInRegistries.ITEM.getKey(i).toString()).toList())));
        for (Pack pack : packRepository.getSelectedPacks()) {
            PathPackResources files = pack.open();
            if (files == null) {
                continue;
            }
            try {
                for (String ns : files.getNamespaces(PackType.SERVER_DATA)) {
                    for (Path file : files.listResources(PackType.SERVER_DATA, ns, "enchantment")) {
                        found.put(idOf(ns, file, "enchantment"), Enchantment.fromJson(read(file).getAsJsonObject()));
                    }
                    for (Path file : files.listResources(PackType.SERVER_DATA, ns, "tags/item")) {
                        JsonObject tag = read(file).getAsJsonObject();
                        Identifier id = idOf(ns, file, "tags/item");
                        List<String> entries = tag.has("replace") && tag.get("replace").getAsBoolean()
                                ? new ArrayList<>() : tagEntries.getOrDefault(id, new ArrayList<>());
                        for (JsonElement value : tag.getAsJsonArray("values")) {
                            entries.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
                        }
                        tagEntries.put(id, entries);
                    }
                }
            } catch (IOException | RuntimeException e) {
                standin.Game.out.println("[server] could not load data pack " + pack.getId() + ": " + e);
            }
        }
        found.forEach(enchantments::register);
        Map<TagKey<Item>, Set<Item>> tags = new LinkedHashMap<>();
        for (Identifier id : tagEntries.keySet()) {
            tags.put(TagKey.create(Registries.ITEM, id), resolve(id, tagEntries, new HashSet<>()));
        }
        BuiltInRegistries.ITEM.bindTags(tags);
        registryAccess = new RegistryAccess.ImmutableRegistryAccess(Map.of(
                Registries.BLOCK, BuiltInRegistries.BLOCK, Registries.ITEM, BuiltInRegistries.ITEM, Registries.ENCHANTMENT, enchantments));
    }

    /** The items of a tag, following "#other" entries; unknown ids are left out. */
    private static Set<Item> resolve(Identifier tag, Map<Identifier, List<String>> entries, Set<Identifier> seen) {
        Set<Item> items = new LinkedHashSet<>();
        if (!seen.add(tag)) {
            return items;
        }
        for (String entry : entries.getOrDefault(tag, List.of())) {
            Identifier id = Identifier.tryParse(entry.startsWith("#") ? entry.substring(1) : entry);
            if (id == null) {
                continue;
            }
            if (entry.startsWith("#")) {
                items.addAll(resolve(id, entries, seen));
            } else if (BuiltInRegistries.ITEM.keySet().contains(id)) {
                items.add(BuiltInRegistries.ITEM.getValue(id));
            }
        }
        return items;
    }

    private static Identifier idOf(String ns, Path file, String folder) {
        String name = file.toString().replace('\\', '/');
        String marker = "/" + ns + "/" + folder + "/";
        String path = name.substring(name.lastIndexOf(marker) + marker.length(), name.length() - ".json".length());
        return Identifier.fromNamespaceAndPath(ns, path);
    }

    private static JsonElement read(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file));
    }
}
