// Stand-in for NeoForge: the set of loaded mod ids, filled by the host.
package net.neoforged.fml;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    public void setLoadedMods(Collection<String> modIds) {
        loaded.clear();
        loaded.addAll(modIds);
    }
}
