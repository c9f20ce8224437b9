// Stand-in for Tensura: Tensura's game rules.
package io.github.manasmods.tensura.world;

import net.minecraft.world.level.GameRules;

public final class TensuraGameRules {
    public static final GameRules.Key<GameRules.IntegerValue> EP_GAIN_MULTIPLIER =
            GameRules.register("epGainMultiplier", GameRules.Category.MISC, GameRules.IntegerValue.create(1));

    private TensuraGameRules() {
    }
}
