/*
 * Forge entry point: both constructors run the same setup, which starts the shared mod code,
 * networking, server event handlers and the Deep Harvest pack finder, and registers client event
 * handlers only when running on the client distribution.
 */
package dev.dorlelix.forge;

import dev.dorlelix.DorleLix;
import dev.dorlelix.forge.client.ForgeClientEvents;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod("dorlelix")
public final class DorleLixForge {

	/** Takes the loading context from FML; the no-argument constructor fetches it itself. */
	public DorleLixForge(FMLJavaModLoadingContext context) {
		init(context);
	}

	public DorleLixForge() {
		init(FMLJavaModLoadingContext.get());
	}

	private static void init(FMLJavaModLoadingContext context) {
		DorleLix.init();
		ForgeNetwork.init();
		ForgeServerEvents.init();
		ForgeDeepHarvest.init(context);
		if (FMLEnvironment.dist == Dist.CLIENT){
			ForgeClientEvents.init(context);
		}
	}
}
