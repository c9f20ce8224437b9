// Stand-in for Minecraft 1.21.1: a data reload listener; the host runs reload once per (re)load.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void reload(ResourceManager manager);

    default String getName() {
        return getClass().getSimpleName();
    }
}
