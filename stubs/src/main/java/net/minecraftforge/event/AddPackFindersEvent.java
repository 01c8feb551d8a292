// Stand-in for Forge's AddPackFindersEvent: lets mods add repository sources when a pack repository is built.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraftforge.eventbus.api.bus.EventBus;

public class AddPackFindersEvent {
    public static final EventBus<AddPackFindersEvent> BUS = new EventBus<>();
    private final PackType packType;
    private final List<RepositorySource> sources = new ArrayList<>();

    public AddPackFindersEvent(PackType packType) {
        this.packType = packType;
    }

    public PackType getPackType() { return packType; }

    public void addRepositorySource(RepositorySource source) { sources.add(source); }

    public List<RepositorySource> getSources() { return sources; }
}
