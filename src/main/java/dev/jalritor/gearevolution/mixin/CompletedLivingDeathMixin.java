/*
 * Wraps LivingEntity.die so kill EP is awarded only after the original death has run to
 * completion. Before the call, it snapshots the killer's kill sources when the killer is a server
 * player and context EP modifiers are on. It then brackets the call with
 * DeathEvolutionEffects.begin and finish. The awards run inside KillEpSources.runWith with that
 * snapshot.
 */
package dev.jalritor.gearevolution.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.jalritor.gearevolution.config.GearRuntimeConfig;
import dev.jalritor.gearevolution.handler.DeathEvolutionEffects;
import dev.jalritor.gearevolution.handler.GearKillEpHandler;
import dev.jalritor.gearevolution.handler.KillEpSources;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(LivingEntity.class)
public abstract class CompletedLivingDeathMixin {
    @Shadow
    protected boolean dead;

    @WrapMethod(method = "die")
    private void gearevolution$completedDeath(DamageSource damageSource, Operation<Void> original) {
        LivingEntity victim = (LivingEntity) (Object) this;
        // The snapshot is taken before die runs. It is null when the entity was already dead, on
        // the client, when the killer is not a ServerPlayer, or when the config is off.
        KillEpSources snapshot = !dead && !victim.level().isClientSide() && damageSource.getEntity() instanceof ServerPlayer player
                && GearRuntimeConfig.enableContextEpModifiers
                ? GearKillEpHandler.captureKillSources(player)
                : null;
        // begin receives the dead flag as it stood before the call.
        DeathEvolutionEffects.begin(victim, dead);
        boolean completed = false;
        try {
            original.call(damageSource);
            completed = true;
        } finally {
            // Kill EP is only awarded once the death actually went through.
            boolean applyEp = DeathEvolutionEffects.finish(victim, completed && dead && !victim.level().isClientSide());
            if (applyEp && damageSource.getEntity() instanceof ServerPlayer player)
                KillEpSources.runWith(snapshot, () -> {
                    GearKillEpHandler.onMobKilled(player, victim);
                    GearKillEpHandler.onAccessoryMobKilled(player, victim);
                });
        }
    }
}
