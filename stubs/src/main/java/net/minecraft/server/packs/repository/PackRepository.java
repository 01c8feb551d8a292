// Stand-in for Minecraft's PackRepository (the host's, not the mod's): the packs its sources offer, and which are selected.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PackRepository {
    private final RepositorySource[] sources;
    private Map<String, Pack> available = new LinkedHashMap<>();
    private List<String> selected = new ArrayList<>();

    public PackRepository(RepositorySource... sources) {
        this.sources = sources.clone();
    }

    /** Scans every source again; selected packs that vanished are dropped. */
    public void reload() {
        Map<String, Pack> found = new LinkedHashMap<>();
        for (RepositorySource source : sources) {
            source.loadPacks(pack -> found.putIfAbsent(pack.getId(), pack));
        }
        available = found;
        selected.removeIf(id -> !found.containsKey(id));
    }

    public Collection<String> getAvailableIds() {
        return List.copyOf(available.keySet());
    }

    public Collection<String> getSelectedIds() {
        return List.copyOf(selected);
    }

    /** Selects the given ids that exist, plus every required pack. */
    public void setSelected(Collection<String> ids) {
        List<String> next = new ArrayList<>();
        for (Pack pack : available.values()) {
            // The order follows the sources' scan order, not the order of ids. Minecraft keeps the
            // given order and inserts required packs at their default position.
            if (pack.isRequired() || ids.contains(pack.getId())) {
                next.add(pack.getId());
            }
        }
        selected = next;
    }

    public List<Pack> getSelectedPacks() {
        return selected.stream().map(available::get).toList();
    }
}
