/*
 * Adds the Deep Harvest data pack to Forge's pack scans by registering a listener that hands the
 * repository source from DeepHarvestPack to each server data finder event.
 */
package dev.dorlelix.forge;

import dev.dorlelix.enchant.DeepHarvestPack;

import net.minecraft.server.packs.PackType;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Supplies the Deep Harvest data pack to the server data pack finders.
 */
public final class ForgeDeepHarvest {

	private ForgeDeepHarvest() {
	}

	public static void init(FMLJavaModLoadingContext context) {
		AddPackFindersEvent.BUS.addListener(ForgeDeepHarvest::onAddPackFinders);
	}

	private static void onAddPackFinders(AddPackFindersEvent event) {
		// Finder events for other pack types are skipped, since this pack only holds server data.
		if (event.getPackType() == PackType.SERVER_DATA) {
			event.addRepositorySource(DeepHarvestPack.source());
		}
	}
}
