/*
 * Runs when ServerPlayerGameMode.removeBlock returns and reads the boolean it produced. The player
 * comes from the shadowed field, and the position and pre-removal block state are passed on
 * unchanged to MiningEpLogic.afterBlockBreak.
 */
package dev.jalritor.gearevolution.mixin.neoforge;

import dev.jalritor.gearevolution.handler.MiningEpLogic;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/// Hooks the end of a player's block removal and grants mining EP only when
/// the removal reported success.
@Mixin(ServerPlayerGameMode.class)
public abstract class CompletedBlockBreakMixin {
    /**
     * Bound to the target's own final player field, so the award goes to the player whose game
     * mode performed the removal.
     */
    @Shadow @Final protected ServerPlayer player;

    @Inject(method = "removeBlock", at = @At("RETURN"))
    private void gearevolution$afterSuccessfulRemoval(
            BlockPos pos,
            BlockState originalState,
            boolean canHarvest,
            CallbackInfoReturnable<Boolean> result) {
        // getReturnValueZ reads the primitive boolean result. A false return skips the award, so
        // refused or failed removals earn no EP.
        if (result.getReturnValueZ()) {
            MiningEpLogic.afterBlockBreak(this.player, pos, originalState);
        }
    }
}
