// Stand-in for Sophisticated Backpacks: the world's saved backpack contents, by storage UUID.
package net.p3pp3rf1y.sophisticatedbackpacks.backpack;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public final class BackpackStorage extends SavedData {
    private static final BackpackStorage INSTANCE = new BackpackStorage();

    private final Map<UUID, CompoundTag> contents = new HashMap<>();

    private BackpackStorage() {
    }

    public static BackpackStorage get() {
        return INSTANCE;
    }

    /** The live contents tag of that storage (created empty on first use). */
    public CompoundTag getOrCreateBackpackContents(UUID id) {
        return contents.computeIfAbsent(id, key -> {
            setDirty();
            return new CompoundTag();
        });
    }

    public void setBackpackContents(UUID id, CompoundTag tag) {
        contents.put(id, tag);
        setDirty();
    }
}
