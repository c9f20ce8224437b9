/*
 * Memoizes a boolean search result per key for 200 ticks and allows at most one fresh search per
 * tick across all keys. It keeps at most 256 entries, evicting them in insertion order.
 */
package dev.jalritor.gearevolution.milestone;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;

public final class StructureGateCache<K> {
    private static final long TTL_TICKS = 200L;
    private static final int MAX_ENTRIES = 256;

    private record Result(long at, boolean found) {
    }

    private final Map<K, Result> results = new LinkedHashMap<>();
    /**
     * The Long.MIN_VALUE sentinel means no search has run yet, and clear restores it.
     */
    private long searchedAt = Long.MIN_VALUE;

    /**
     * A hit needs 0 <= tick - at < 200, so a result from tick 1000 serves ticks 1000 to 1199. A
     * tick earlier than the stored one counts as stale. Empty means another search already ran
     * this tick.
     */
    public Optional<Boolean> lookup(K key, long tick, BooleanSupplier search) {
        Result old = results.get(key);
        if (old != null && tick >= old.at() && tick - old.at() < TTL_TICKS)
            return Optional.of(old.found());
        // At most one uncached search per tick.
        if (searchedAt == tick)
            return Optional.empty();
        searchedAt = tick;
        boolean found = search.getAsBoolean();
        // Re-putting an existing key keeps its old LinkedHashMap position, so a refreshed key is
        // still evicted by its first insertion.
        results.put(key, new Result(tick, found));
        // Evict the oldest inserted entry.
        if (results.size() > MAX_ENTRIES)
            results.remove(results.keySet().iterator().next());
        return Optional.of(found);
    }

    public void clear() {
        results.clear();
        searchedAt = Long.MIN_VALUE;
    }
}
