// Stand-in for Minecraft 1.21.1: a player's block breaking on the server.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** Breaks the block at pos in the player's level; true when a block was removed. */
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = player.serverLevel().getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        // Item.mineBlock: the tool in hand wears by one before the block goes.
        ItemStack tool = player.getMainHandItem();
        if (tool.isDamageableItem()) {
            tool.setDamageValue(tool.getDamageValue() + 1);
        }
        return removeBlock(pos, state, true);
    }

    private boolean removeBlock(BlockPos pos, BlockState state, boolean canHarvest) {
        return player.serverLevel().removeBlock(pos, false);
    }
}
