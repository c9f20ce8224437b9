// Stand-in for Minecraft 1.21.1: a reload listener that prepares a value and then applies it.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    @Override
    public final void reload(ResourceManager manager) {
        T prepared = prepare(manager, ProfilerFiller.EMPTY);
        apply(prepared, manager, ProfilerFiller.EMPTY);
    }

    protected abstract T prepare(ResourceManager resourceManager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager resourceManager, ProfilerFiller profiler);
}
