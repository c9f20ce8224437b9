// Stand-in for Minecraft 1.21.1: the server: levels, players, game rules, a task queue and a tick counter.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class MinecraftServer {
    private final RegistryAccess registryAccess;
    private final PlayerList playerList = new PlayerList();
    private final GameRules gameRules = new GameRules();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private int tickCount;

    public MinecraftServer(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    /** Host side: adds a level the server runs. */
    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    /** Queues work for the server thread; it runs at the next runAllTasks. */
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** Runs queued work, including work queued while running, until none is left. */
    public void runAllTasks() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }

    /** One server tick: counts it and advances every level's clock. */
    public void tickServer() {
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.tickTime();
        }
    }

    public int getTickCount() {
        return tickCount;
    }
}
