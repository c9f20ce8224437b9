// Stand-in for Minecraft 1.21.1: a level on the server, with its placed structures.
package net.minecraft.server.level;

import com.mojang.datafixers.util.Pair;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final StructureManager structureManager = new StructureManager();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Holder<Biome> defaultBiome) {
        super(dimension, server.registryAccess(), false, defaultBiome);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /** Game rules belong to the server, so every level sees the same values. */
    @Override
    public GameRules getGameRules() {
        return server.getGameRules();
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    /**
     * The nearest placed structure in the tag whose locate position lies within searchRadius
     * chunks (square around pos's chunk), or null.
     */
    @Nullable
    public Pair<BlockPos, Holder<Structure>> findNearestMapStructure(
            TagKey<Structure> tag, BlockPos pos, int searchRadius, boolean skipKnownStructures) {
        // skipKnownStructures is ignored, and only starts already held by the structure manager
        // are searched; Minecraft's search also finds spots where the chunk generator would place
        // a structure and can skip ones already found.
        Registry<Structure> registry = registryAccess().registryOrThrow(Registries.STRUCTURE);
        Pair<BlockPos, Holder<Structure>> best = null;
        long bestDistance = Long.MAX_VALUE;
        for (StructureStart start : structureManager.startsForStructures()) {
            ResourceLocation id = registry.getKey(start.getStructure());
            if (id == null || !tag.contains(id)) {
                continue;
            }
            BlockPos at = start.getLocatePos();
            int chunkDx = Math.abs((at.getX() >> 4) - (pos.getX() >> 4));
            int chunkDz = Math.abs((at.getZ() >> 4) - (pos.getZ() >> 4));
            if (chunkDx > searchRadius || chunkDz > searchRadius) {
                continue;
            }
            long dx = at.getX() - pos.getX();
            long dz = at.getZ() - pos.getZ();
            long distance = dx * dx + dz * dz;
            if (distance < bestDistance) {
                Holder<Structure> holder = registry.getHolder(ResourceKey.create(Registries.STRUCTURE, id)).orElseThrow();
                best = Pair.of(at, holder);
                bestDistance = distance;
            }
        }
        return best;
    }
}
