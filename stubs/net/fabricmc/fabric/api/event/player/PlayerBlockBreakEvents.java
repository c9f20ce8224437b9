// Stand-in for Fabric API: block break events fired by the server.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class PlayerBlockBreakEvents {
    /** Fired after a player broke a block; the block entity may be null. */
    public static final Event<After> AFTER = new Event<>(listeners -> (world, player, pos, state, blockEntity) -> {
        for (After listener : listeners) {
            listener.afterBlockBreak(world, player, pos, state, blockEntity);
        }
    });

    private PlayerBlockBreakEvents() {
    }

    @FunctionalInterface
    public interface After {
        void afterBlockBreak(Level world, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
    }
}
