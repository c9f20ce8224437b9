// Stand-in for Minecraft 1.21.1: the client side of breaking a block, which resets when the target changes.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

public class MultiPlayerGameMode {
    private static final float PROGRESS_PER_TICK = 0.1F;

    private final Minecraft minecraft;
    private BlockPos destroyBlockPos = new BlockPos(-1, -1, -1);
    private ItemStack destroyingItem = ItemStack.EMPTY;
    private float destroyProgress;
    private boolean isDestroying;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Starts breaking pos with the held tool (a snapshot of it), from zero progress. */
    public boolean startDestroyBlock(BlockPos pos) {
        destroyBlockPos = pos;
        destroyingItem = minecraft.player.getMainHandItem().copy();
        destroyProgress = 0.0F;
        isDestroying = true;
        return true;
    }

    /** Keeps breaking: progress grows while the target is the same, else breaking starts over. */
    public boolean continueDestroyBlock(BlockPos pos) {
        if (!isDestroying || !sameDestroyTarget(pos)) {
            return startDestroyBlock(pos);
        }
        destroyProgress = Math.min(1.0F, destroyProgress + PROGRESS_PER_TICK);
        return true;
    }

    /** Stops breaking (the block broke, or the player let go); progress is dropped. */
    public void stopDestroyBlock() {
        isDestroying = false;
        destroyProgress = 0.0F;
    }

    /** 0 to 10 while breaking, -1 when not. */
    public int getDestroyStage() {
        return isDestroying ? (int) (destroyProgress * 10.0F) : -1;
    }

    private boolean sameDestroyTarget(BlockPos pos) {
        ItemStack held = minecraft.player.getMainHandItem();
        return pos.equals(destroyBlockPos) && ItemStack.isSameItemSameComponents(held, destroyingItem);
    }
}
