/*
 * Closed set of checks that a context EP row can require, each tested against a level and a
 * position. A row applies only when all of its conditions pass. The player argument is part of the
 * shared signature, but none of these implementations reads it.
 */
package dev.jalritor.gearevolution.epcontext;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public sealed interface EpContextCondition permits EpContextCondition.Night, EpContextCondition.YBelow,
        EpContextCondition.YAbove, EpContextCondition.BiomeIs, EpContextCondition.DimensionIs {

    boolean test(ServerPlayer player, Level level, BlockPos pos);

    record Night() implements EpContextCondition {
        @Override
        public boolean test(ServerPlayer player, Level level, BlockPos pos) {
            // Night means whatever the level does not count as day.
            return !level.isDay();
        }
    }

    record YBelow(int y) implements EpContextCondition {
        @Override
        public boolean test(ServerPlayer player, Level level, BlockPos pos) {
            // Strict comparison, e.g. YBelow(0) fails at y 0 and passes at y -1.
            return pos.getY() < y;
        }
    }

    record YAbove(int y) implements EpContextCondition {
        @Override
        public boolean test(ServerPlayer player, Level level, BlockPos pos) {
            // Strict comparison, e.g. YAbove(64) fails at y 64 and passes at y 65.
            return pos.getY() > y;
        }
    }

    record BiomeIs(ResourceLocation biomeId) implements EpContextCondition {
        @Override
        public boolean test(ServerPlayer player, Level level, BlockPos pos) {
            // A biome holder without a registry key counts as no match.
            return level.getBiome(pos).unwrapKey()
                    .map(k -> k.location().equals(biomeId))
                    .orElse(false);
        }
    }

    record DimensionIs(ResourceLocation dimensionId) implements EpContextCondition {
        @Override
        public boolean test(ServerPlayer player, Level level, BlockPos pos) {
            // Compares only the level's dimension id; pos plays no part.
            return level.dimension().location().equals(dimensionId);
        }
    }
}
