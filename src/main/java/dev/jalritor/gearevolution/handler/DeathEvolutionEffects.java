package dev.jalritor.gearevolution.handler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

/**
 * Holds Gear Evolution's death-gated kill effects until the victim is confirmed
 * to have died.
 *
 * <p>If the victim did not die, or was already dead when the frame began, the
 * frame is discarded instead of running these effects.
 */
public final class DeathEvolutionEffects {
    /**
     * Frames nest per thread, and deferred effects always go to the innermost (top) frame.
     */
    private static final ThreadLocal<ArrayDeque<Frame>> FRAMES = ThreadLocal.withInitial(ArrayDeque::new);

    private DeathEvolutionEffects() {}

    public static void begin(LivingEntity victim, boolean alreadyDead) {
        FRAMES.get().push(new Frame(victim, alreadyDead, new ArrayList<>()));
    }

    /**
     * Returns false when no frame is open, so the caller must handle the effect itself. The empty
     * deque is then dropped from the thread-local.
     */
    public static boolean defer(Runnable effect) {
        ArrayDeque<Frame> frames = FRAMES.get();
        if (frames.isEmpty()) {
            FRAMES.remove();
            return false;
        }
        frames.peek().effects().add(effect);
        return true;
    }

    public static boolean finish(LivingEntity victim, boolean deadNow) {
        ArrayDeque<Frame> frames = FRAMES.get();
        // Only the innermost frame for this exact victim can be finished here.
        if (frames.isEmpty() || frames.peek().victim() != victim) {
            return false;
        }

        Frame frame = frames.pop();
        if (frames.isEmpty()) FRAMES.remove();
        // Effects run only on a true death transition. A victim that was already dead at begin, or
        // survived, has its effects discarded.
        boolean committed = deadNow && !frame.alreadyDead();
        if (committed) frame.effects().forEach(Runnable::run);
        return committed;
    }

    private record Frame(LivingEntity victim, boolean alreadyDead, List<Runnable> effects) {}
}
