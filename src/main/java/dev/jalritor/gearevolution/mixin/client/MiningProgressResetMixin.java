/*
 * Adjusts client mining so block-breaking progress is not restarted when only the held item
 * changed in a way MiningResetPolicy still counts as the same tool. It does this by overriding the
 * result of sameDestroyTarget, which the client uses to decide whether to continue destroying the
 * current block.
 */
package dev.jalritor.gearevolution.mixin.client;

import dev.jalritor.gearevolution.integration.MiningResetPolicy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MultiPlayerGameMode.class)
public abstract class MiningProgressResetMixin {

    @Shadow
    @Final
    private Minecraft minecraft;

    @Shadow
    private BlockPos destroyBlockPos;

    @Shadow
    private ItemStack destroyingItem;

    @Inject(method = "sameDestroyTarget", at = @At("RETURN"), cancellable = true)
    private void gearevolution$ignoreEpBookkeeping(
            BlockPos pos,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // Only a false result is changed. It becomes true when the position equals destroyBlockPos
        // and the policy judges the remembered destroyingItem and the current main-hand item to be
        // the same tool. The null check on the player guards the getMainHandItem call.
        if (!cir.getReturnValueZ()
                && minecraft.player != null
                && pos.equals(destroyBlockPos)
                && MiningResetPolicy.sameMiningTool(
                        destroyingItem,
                        minecraft.player.getMainHandItem()))
            cir.setReturnValue(true);
    }
}
