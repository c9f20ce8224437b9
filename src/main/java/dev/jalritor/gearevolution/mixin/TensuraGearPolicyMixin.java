/*
 * Adds server-side steps around Tensura's GearHandler gear setup. Before initiateGearEvolution
 * runs, legacy attributes on the gear are repaired. After initiateGearExistence or
 * initiateGearEvolution returns, the gear is cleared if disabled, its unregistered and then
 * blocked stored targets are removed, and native awakening gain is applied. On a client-side
 * level, every step is skipped.
 */
package dev.jalritor.gearevolution.mixin;

import dev.jalritor.gearevolution.awakening.NativeAwakeningGain;
import dev.jalritor.gearevolution.chain.EvolutionTransitionPolicy;
import dev.jalritor.gearevolution.reconcile.GearLegacyStatMigration;
import dev.jalritor.gearevolution.reconcile.GearReconciliationService;

import io.github.manasmods.tensura.handler.GearHandler;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GearHandler.class, remap = false)
public abstract class TensuraGearPolicyMixin {

    @Inject(
            method = "initiateGearEvolution",
            at = @At("HEAD"),
            remap = false)
    private static void gearevolution$repairInheritedAttributes(
            final Level level,
            final ItemStack gear,
            final CallbackInfo ci) {
        // Runs at HEAD, so the repair happens before the original evolution body sees the stack.
        if (!level.isClientSide())
            GearLegacyStatMigration.repairTrackedItem(gear);
    }

    @Inject(
            method = {"initiateGearExistence", "initiateGearEvolution"},
            at = @At("RETURN"),
            remap = false)
    private static void gearevolution$filterNativeTarget(
            final Level level,
            final ItemStack gear,
            final CallbackInfo ci) {
        // These steps run in a fixed order, so awakening gain is applied last, after both target
        // filters have run.
        if (!level.isClientSide()) {
            GearReconciliationService.clearDisabledOwnedStack(gear);
            EvolutionTransitionPolicy.removeUnregisteredStoredTarget(gear);
            EvolutionTransitionPolicy.removeBlockedStoredTarget(gear);
            NativeAwakeningGain.apply(level, gear);
        }
    }
}
