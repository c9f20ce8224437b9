// Stand-in for Tensura: the gear existence data registry and Tensura's own rows in it.
package io.github.manasmods.tensura.registry.data;

import io.github.manasmods.tensura.data.existence.gear.GearExistenceData;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TensuraCustomData {
    public static final ResourceKey<Registry<GearExistenceData>> GEAR_EXISTENCE =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("tensura", "gear_existence"));

    // Tensura's own gear rows: item, min EP, max EP, EP gain, evolution target (or null).
    private static final List<GearExistenceData> BUILTIN = List.of(
            row("silver_sword", 0, 3000, 0.003, "mithril_sword"),
            row("silver_great_sword", 0, 3000, 0.003, "mithril_great_sword"),
            row("low_magisteel_sword", 0, 10000, 0.003, "high_magisteel_sword"),
            row("low_magisteel_pickaxe", 0, 10000, 0.0, "high_magisteel_pickaxe"),
            row("high_magisteel_pickaxe", 0, 30000, 0.002, null),
            row("low_magisteel_shovel", 0, 10000, 0.0, "high_magisteel_shovel"),
            row("low_magisteel_axe", 0, 10000, 0.003, "high_magisteel_axe"),
            new GearExistenceData(id("high_magisteel_sword"), 0, 30000, 0.003, Optional.empty(), Optional.empty(),
                    Optional.of(List.of(new GearExistenceData.UniqueEvolution(25000, id("moonlight"))))));

    private TensuraCustomData() {
    }

    /** Builds the registry the server adds to its registry access; each row is keyed by its item id. */
    public static Registry<GearExistenceData> createGearExistenceRegistry() {
        Registry<GearExistenceData> registry = new Registry<>(GEAR_EXISTENCE);
        for (GearExistenceData data : BUILTIN) {
            Registry.register(registry, data.gear(), data);
        }
        return registry;
    }

    private static GearExistenceData row(String gear, int minEP, int maxEP, double epGain, String evolution) {
        return new GearExistenceData(id(gear), minEP, maxEP, epGain,
                Optional.ofNullable(evolution).map(TensuraCustomData::id), Optional.empty(), Optional.empty());
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura", path);
    }
}
