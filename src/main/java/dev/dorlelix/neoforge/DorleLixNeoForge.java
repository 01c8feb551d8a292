/*
 * Boots the mod on NeoForge: runs the shared init, then registers the network and Deep Harvest
 * datapack listeners on the mod bus and the server listeners on the game bus, and adds client
 * events only on a client dist.
 */
package dev.dorlelix.neoforge;

import dev.dorlelix.DorleLix;
import dev.dorlelix.neoforge.client.NeoForgeClientEvents;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

@Mod("dorlelix")
public final class DorleLixNeoForge {

    public DorleLixNeoForge(IEventBus modBus) {
        DorleLix.init();
        modBus.register(NeoForgeNetwork.class);
        NeoForgeDeepHarvest.init(modBus);
        NeoForge.EVENT_BUS.register(NeoForgeServerEvents.class);
        if (FMLEnvironment.getDist().isClient()) {
            NeoForgeClientEvents.init(modBus);
        }
    }
}
