/*
 * Holds pending player UUIDs in insertion order without duplicates. Enqueue, clear and count lock
 * the instance. Drain copies and empties the set under that lock, then runs the callback outside
 * it, so anything the callback enqueues waits for the next drain.
 */
package dev.jalritor.gearevolution.compat.neoforge;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

/** Deduplicates changed-player work and executes callbacks only after a complete clear. */
final class PostCommitPlayerQueue {
    private final Set<UUID> pending = new LinkedHashSet<>();

    synchronized void enqueue(UUID playerId) {
        pending.add(Objects.requireNonNull(playerId, "playerId"));
    }

    void drain(Consumer<UUID> action) {
        Objects.requireNonNull(action, "action");
        List<UUID> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(pending);
            pending.clear();
        }
        snapshot.forEach(action);
    }

    synchronized void clear() {
        pending.clear();
    }

    synchronized int pendingCount() {
        return pending.size();
    }
}
