// Stand-in for Minecraft 1.21.1: a level: dimension, blocks, biomes, time and game rules, all settable by the host.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class Level {
    private static final ResourceKey<Registry<Level>> DIMENSION_REGISTRY =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension"));
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION_REGISTRY, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION_REGISTRY, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(DIMENSION_REGISTRY, ResourceLocation.withDefaultNamespace("the_end"));

    private static final long TICKS_PER_DAY = 24000L;

    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final boolean clientSide;
    private final GameRules gameRules = new GameRules();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, Holder<Biome>> biomes = new HashMap<>();
    private Holder<Biome> defaultBiome;
    private long dayTime;
    private long gameTime;

    public Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean clientSide, Holder<Biome> defaultBiome) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.clientSide = clientSide;
        this.defaultBiome = defaultBiome;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Flags are accepted for the game's signature; every change is applied at once. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        return old != state;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return biomes.getOrDefault(pos, defaultBiome);
    }

    /** Host side: the biome at one position (others keep the level's default). */
    public void setBiome(BlockPos pos, Holder<Biome> biome) {
        biomes.put(pos, biome);
    }

    /** Host side: the biome of every position without its own. */
    public void setDefaultBiome(Holder<Biome> biome) {
        this.defaultBiome = biome;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** Host side: advances game and day time by one tick. */
    public void tickTime() {
        gameTime++;
        dayTime++;
    }

    /** Day runs from tick 0 (sunrise) to 12999 of each day; night from 13000 to 23999. */
    public boolean isDay() {
        return Math.floorMod(dayTime, TICKS_PER_DAY) < 13000L;
    }
}
