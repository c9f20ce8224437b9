/*
 * Hooks Tensura's DeathHandler gear EP award methods, meaning every method matching gearGetEP*, so
 * each award is bracketed by a NativeEvolutionAttempt. At HEAD it resolves the gear stack from the
 * source and pushes an attempt. At RETURN it pops that attempt, finishes it, and writes any
 * different resulting stack back into the slot or projectile. Separately, before getGearEPGain
 * runs on the server, it strips a blocked stored evolution target from the stack.
 */
package dev.jalritor.gearevolution.mixin;

import dev.jalritor.gearevolution.chain.EvolutionTransitionPolicy;
import dev.jalritor.gearevolution.handler.NativeEvolutionAttempt;
import dev.jalritor.gearevolution.reconcile.GearSlotContext;

import io.github.manasmods.tensura.entity.projectile.KunaiProjectile;
import io.github.manasmods.tensura.entity.projectile.SpearProjectile;
import io.github.manasmods.tensura.handler.DeathHandler;

import java.util.ArrayDeque;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = DeathHandler.class, remap = false)
public abstract class TensuraDeathPolicyMixin {
    /**
     * A per-thread LIFO deque, so nested award calls pair each RETURN with the most recent HEAD.
     */
    @Unique
    private static final ThreadLocal<ArrayDeque<NativeEvolutionAttempt>> gearevolution$attempts =
            ThreadLocal.withInitial(ArrayDeque::new);

    @Inject(method = "gearGetEP*", at = @At("HEAD"), remap = false)
    private static void gearevolution$beginAward(
            LivingEntity target,
            @Coerce Object source,
            double ep,
            CallbackInfo ci) {
        if (!(target instanceof ServerPlayer player))
            return;
        // If no stack is found, nothing is pushed.
        var stack = gearevolution$source(player, source);
        if (stack != null)
            gearevolution$attempts.get().push(NativeEvolutionAttempt.begin(player, stack));
    }

    @Inject(method = "gearGetEP*", at = @At("RETURN"), remap = false)
    private static void gearevolution$finishAward(
            LivingEntity target,
            @Coerce Object source,
            double ep,
            CallbackInfo ci) {
        if (!(target instanceof ServerPlayer player))
            return;
        // The source is resolved again at return, and the deque is popped only when a stack is
        // found, mirroring the push condition at HEAD.
        var stack = gearevolution$source(player, source);
        if (stack == null)
            return;
        var pending = gearevolution$attempts.get();
        if (pending.isEmpty())
            return;
        var attempt = pending.pop();
        // Removing the ThreadLocal entry when the deque empties drops the per-thread deque.
        // withInitial supplies a new one on the next get.
        if (pending.isEmpty())
            gearevolution$attempts.remove();
        // Sources that are not slots, such as arrows, are reported as main-hand context.
        var slot = source instanceof EquipmentSlot equipmentSlot
                ? GearSlotContext.equipment(equipmentSlot)
                : GearSlotContext.equipment(EquipmentSlot.MAINHAND);
        Consumer<ItemStack> replace = next -> gearevolution$replace(player, source, next);
        var result = attempt.finish(
                player,
                stack,
                slot,
                () -> gearevolution$source(player, source),
                replace);
        // This is an identity comparison, so the write-back happens only when finish returned a
        // different object.
        if (result != stack)
            replace.accept(result);
    }

    @Unique
    private static ItemStack gearevolution$source(ServerPlayer player, Object source) {
        if (source instanceof EquipmentSlot slot)
            return player.getItemBySlot(slot);
        if (source instanceof AbstractArrow arrow)
            return arrow.getPickupItemStackOrigin();
        return null;
    }

    @Unique
    private static void gearevolution$replace(ServerPlayer player, Object source, ItemStack replacement) {
        if (source instanceof EquipmentSlot slot) {
            player.setItemSlot(slot, replacement);
        } else if (source instanceof SpearProjectile spear) {
            spear.setSourceItem(replacement);
        } else if (source instanceof KunaiProjectile kunai) {
            kunai.setSourceItem(replacement);
        }
    }

    @Inject(
            method = "getGearEPGain",
            at = @At("HEAD"),
            remap = false)
    private static void gearevolution$filterBeforeKillEvolution(
            LivingEntity killed,
            ItemStack stack,
            double ep,
            CallbackInfoReturnable<Double> cir) {
        // Runs at HEAD, so the blocked target is removed before the original method reads the
        // stack.
        if (!killed.level().isClientSide())
            EvolutionTransitionPolicy.removeBlockedStoredTarget(stack);
    }
}
