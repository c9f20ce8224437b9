// Stand-in for Fabric API: keeps the reload listeners registered for each pack type.
package net.fabricmc.fabric.api.resource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;

public final class ResourceManagerHelper {
    private static final Map<PackType, ResourceManagerHelper> HELPERS = new HashMap<>();

    private final List<SimpleSynchronousResourceReloadListener> listeners = new CopyOnWriteArrayList<>();

    private ResourceManagerHelper() {
    }

    public static synchronized ResourceManagerHelper get(PackType type) {
        return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    public void registerReloadListener(SimpleSynchronousResourceReloadListener listener) {
        for (SimpleSynchronousResourceReloadListener existing : listeners) {
            if (existing.getFabricId().equals(listener.getFabricId())) {
                // A repeated id throws here, while Fabric API logs a warning and ignores the
                // second listener.
                throw new IllegalStateException("Reload listener " + listener.getFabricId() + " is already registered");
            }
        }
        listeners.add(listener);
    }

    public List<SimpleSynchronousResourceReloadListener> getListeners() {
        return List.copyOf(listeners);
    }

    /** Runs every registered listener in registration order, as a resource reload does. */
    public void reload(ResourceManager manager) {
        for (SimpleSynchronousResourceReloadListener listener : listeners) {
            listener.onResourceManagerReload(manager);
        }
    }
}
