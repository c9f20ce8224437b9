/*
 * Wraps an optional third-party curio EP grant so that the grant can finish as a gear evolution.
 * At HEAD it snapshots the slot's stack into a per-thread NativeEvolutionAttempt. At RETURN it
 * takes that snapshot back, clears it, and lets the attempt compare it with the slot's new
 * contents. Whatever stack the attempt settles on is written back into the same handler index. The
 * two hooks must run as a pair on one thread, because the thread-local is the only state linking
 * them.
 */
package dev.jalritor.gearevolution.mixin.neoforge;

import dev.jalritor.gearevolution.handler.NativeEvolutionAttempt;
import dev.jalritor.gearevolution.reconcile.GearSlotContext;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pseudo, together with require = 0 on both injections, lets the mod load when the target class or
 * method is absent; the hooks then simply never run.
 */
@Pseudo
@Mixin(targets = "com.tensura_tno.compat.CuriosEPCompat", remap = false)
public abstract class TnoCuriosEvolutionMixin {
    /**
     * Per-thread so that grants running on different threads cannot pick up each other's snapshot
     * between HEAD and RETURN.
     */
    @Unique
    private static final ThreadLocal<NativeEvolutionAttempt>
            gearevolution$attempt = new ThreadLocal<>();

    @Inject(
            method = "grantEPToCurioStack",
            at = @At("HEAD"),
            remap = false,
            require = 0
    )
    private static void gearevolution$beforeCurioAward(
            LivingEntity entity, IItemHandlerModifiable slots, int index,
            double drop, CallbackInfo ci) {
        // Non-player entities get no snapshot, and the RETURN hook exits for them before touching
        // the thread-local.
        if (entity instanceof ServerPlayer player) {
            gearevolution$attempt.set(NativeEvolutionAttempt.begin(
                    player, slots.getStackInSlot(index)));
        }
    }

    @Inject(
            method = "grantEPToCurioStack",
            at = @At("RETURN"),
            remap = false,
            require = 0
    )
    private static void gearevolution$afterCurioAward(
            LivingEntity entity, IItemHandlerModifiable slots, int index,
            double drop, CallbackInfo ci) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        NativeEvolutionAttempt attempt = gearevolution$attempt.get();
        // The slot is cleared before the null check, so a snapshot is never reused by a later
        // grant on the same thread.
        gearevolution$attempt.remove();
        if (attempt == null) {
            return;
        }
        ItemStack current = slots.getStackInSlot(index);
        // The supplier and consumer give the attempt live read and write access to the same slot,
        // beyond the current stack passed in.
        ItemStack completed = attempt.finish(
                player,
                current,
                GearSlotContext.curios("equipped", index),
                () -> slots.getStackInSlot(index),
                transformed -> slots.setStackInSlot(index, transformed));
        // These are reference comparisons: the slot is rewritten whenever finish returns an object
        // other than the stack now in the slot or the stack captured at HEAD.
        if (completed != current || completed != attempt.source()) {
            slots.setStackInSlot(index, completed);
        }
    }
}
