/*
 * Holds a copied, immutable per-slot snapshot of gear stacks and exposes it to the kill-EP code
 * through a thread-local for the duration of runWith. Code inside the block reads pre-kill stacks
 * through sourceFor; code outside it gets the live stack back. runWith puts back whatever snapshot
 * was there before, so nested calls unwind correctly and nothing stays on the thread.
 */
package dev.jalritor.gearevolution.handler;

import dev.jalritor.gearevolution.reconcile.GearSlotContext;

import java.util.Map;

import net.minecraft.world.item.ItemStack;

/** Resolves each slot from the full set captured before kill EP mutates equipment. */
public final class KillEpSources {
    private static final ThreadLocal<KillEpSources> CURRENT = new ThreadLocal<>();
    private final Map<GearSlotContext, ItemStack> sources;

    public KillEpSources(Map<GearSlotContext, ItemStack> sources) {
        java.util.HashMap<GearSlotContext, ItemStack> copies = new java.util.HashMap<>();
        // Copies each stack, so later changes to the live items leave the snapshot as it was;
        // Map.copyOf rejects null keys or values.
        sources.forEach((context, stack) -> copies.put(context, stack.copy()));
        this.sources = Map.copyOf(copies);
    }

    public static ItemStack sourceFor(GearSlotContext context, ItemStack current) {
        KillEpSources snapshot = CURRENT.get();
        // Inside a snapshot, a context that was not captured resolves to EMPTY, not to the live
        // stack.
        return snapshot == null ? current : snapshot.sources.getOrDefault(context, ItemStack.EMPTY);
    }

    public static void runWith(KillEpSources snapshot, Runnable effects) {
        KillEpSources previous = CURRENT.get();
        // A null snapshot hides any outer one for this block, so the effects see live stacks.
        if (snapshot == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(snapshot);
        }
        try {
            effects.run();
        } finally {
            if (previous == null) {
                CURRENT.remove();
            } else {
                CURRENT.set(previous);
            }
        }
    }
}
