package dev.jalritor.gearevolution.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Rate-limited, per-player scheduler for heavyweight gear repair work.
 *
 * <p>The server tick drains at most one request per player every
 * {@link #MIN_INTERVAL_TICKS}. The latest request replaces an earlier queued one,
 * so many requests in the same interval collapse into one reconciliation pass.
 */
public final class DeferredGearReconciliations {
    /** One second at normal 20 TPS. */
    static final int MIN_INTERVAL_TICKS = 20;

    /**
     * Keyed by server identity, so each server instance keeps its own queue and cooldowns.
     */
    private static final Map<MinecraftServer, Map<UUID, Pending>> PENDING = new IdentityHashMap<>();
    private static final Map<MinecraftServer, Map<UUID, Integer>> LAST_RUN = new IdentityHashMap<>();

    private DeferredGearReconciliations() {}

    /** Queue safety work for a player, replacing any pending request for that player. */
    public static synchronized void enqueue(ServerPlayer player, Runnable work) {
        // LinkedHashMap keeps first-enqueue order. Replacing a player's pending request keeps its
        // place in that order.
        PENDING.computeIfAbsent(player.server, ignored -> new LinkedHashMap<>())
                .put(player.getUUID(), new Pending(player, work));
    }

    /**
     * Drain due requests for this server instance. Requests for players who have
     * disconnected are discarded; timestamps are pruned once obsolete so this
     * cannot grow with every player who has ever joined.
     */
    public static void drain(MinecraftServer server) {
        List<Runnable> due = new ArrayList<>();
        synchronized (DeferredGearReconciliations.class) {
            Map<UUID, Pending> pending = PENDING.get(server);
            Map<UUID, Integer> lastRun = LAST_RUN.computeIfAbsent(server, ignored -> new HashMap<>());
            int now = server.getTickCount();

            if (pending != null) {
                Iterator<Map.Entry<UUID, Pending>> iterator = pending.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<UUID, Pending> entry = iterator.next();
                    // A disconnected player's cooldown is dropped too, so a request after
                    // rejoining is due at once.
                    if (entry.getValue().player().hasDisconnected()) {
                        iterator.remove();
                        lastRun.remove(entry.getKey());
                    } else if (isDue(lastRun.get(entry.getKey()), now)) {
                        iterator.remove();
                        lastRun.put(entry.getKey(), now);
                        due.add(entry.getValue().work());
                    }
                }
                if (pending.isEmpty()) PENDING.remove(server);
            }

            // Drop timestamps whose cooldown has expired and that have no pending request,
            // keeping this bounded by active players instead of lifetime joins.
            lastRun.entrySet().removeIf(e ->
                    isDue(e.getValue(), now) && (pending == null || !pending.containsKey(e.getKey())));
        }

        // Execute outside the lock.
        due.forEach(Runnable::run);
    }

    public static synchronized void clear(MinecraftServer server) {
        PENDING.remove(server);
        LAST_RUN.remove(server);
    }

    /**
     * Null means this player has never run. Example: a run at tick 100 makes the next one due at
     * tick 120, not 119.
     */
    static boolean isDue(Integer lastRunTick, int currentTick) {
        return lastRunTick == null || currentTick - lastRunTick >= MIN_INTERVAL_TICKS;
    }

    private record Pending(ServerPlayer player, Runnable work) {}
}
