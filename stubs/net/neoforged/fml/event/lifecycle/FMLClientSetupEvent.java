// Stand-in for NeoForge: mod bus event for client setup; queued work runs when the host drains it.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

public final class FMLClientSetupEvent extends Event {
    private final List<Runnable> queuedWork = new ArrayList<>();

    public FMLClientSetupEvent() {
    }

    public synchronized CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        queuedWork.add(() -> {
            try {
                work.run();
                future.complete(null);
            } catch (RuntimeException | Error e) {
                future.completeExceptionally(e);
                throw e;
            }
        });
        return future;
    }

    /** Runs the queued work in order, as the loader does on the main thread after the event. */
    public void runEnqueuedWork() {
        List<Runnable> work;
        synchronized (this) {
            work = new ArrayList<>(queuedWork);
            queuedWork.clear();
        }
        work.forEach(Runnable::run);
    }
}
