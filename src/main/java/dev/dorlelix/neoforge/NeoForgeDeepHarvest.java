package dev.dorlelix.neoforge;

import dev.dorlelix.enchant.DeepHarvestPack;

import net.minecraft.server.packs.PackType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.AddPackFindersEvent;

/**
 * NeoForge-side wiring for the bundled Deep Harvest datapack: registers its
 * repository source whenever server data packs are discovered.
 */
public final class NeoForgeDeepHarvest {

    private NeoForgeDeepHarvest() {
    }

    public static void init(IEventBus modBus) {
        modBus.addListener(NeoForgeDeepHarvest::onAddPackFinders);
    }

    private static void onAddPackFinders(AddPackFindersEvent event) {
        // Only server data pack discovery gets the Deep Harvest source; discovery for any other
        // pack type is left untouched.
        if (event.getPackType() == PackType.SERVER_DATA) {
            event.addRepositorySource(DeepHarvestPack.source());
        }
    }
}
