// Stand-in for Minecraft 1.21.1: the profiler handed to reload listeners.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {
    };
}
