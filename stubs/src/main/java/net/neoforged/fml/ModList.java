// Stand-in for NeoForge's ModList: the mods FML loaded.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {
        mods.put("minecraft", new ModContainer("minecraft"));
        mods.put("neoforge", new ModContainer("neoforge"));
    }

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return mods.containsKey(modId); }

    /** Called by the host's loader for each mod it constructs. */
    public void add(ModContainer container) { mods.put(container.getModId(), container); }
}
