/*
 * Loads gear_existence JSON files from resource packs into a map of EP overrides keyed by item id,
 * and serves lookups from it. A reload ranks the packs, reads every .json file under the
 * directory, sorts the files by pack rank and then by file id, and parses them in that order. A
 * later file's entry therefore replaces an earlier one for the same item. The map is swapped whole
 * through a volatile field, so readers see either the old set or the new one.
 */
package dev.jalritor.gearevolution.chain;

import com.google.gson.JsonObject;

import dev.jalritor.gearevolution.GearEvolution;
import dev.jalritor.gearevolution.data.DefinitionNumbers;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.GsonHelper;

public final class RuntimeGearExistenceCatalog {
    private static final String DIRECTORY = "gear_existence";

    public record Entry(
            ResourceLocation itemId,
            int minEp,
            int maxEp,
            double epGain,
            ResourceLocation evolution
    ) {
        /**
         * Validation runs through DefinitionNumbers.epRange; any RuntimeException it raises while
         * parsing is caught per file in parseEntries.
         */
        public Entry {
            DefinitionNumbers.epRange(minEp, maxEp, epGain);
        }
    }

    private volatile Map<ResourceLocation, Entry> entries = Map.of();

    private RuntimeGearExistenceCatalog() {
    }

    public static RuntimeGearExistenceCatalog create() {
        return new RuntimeGearExistenceCatalog();
    }

    public void reloadFromManager(ResourceManager manager) {
        Map<String, Integer> packPriority = buildPackPriority(manager);
        List<SourceJson> raw = collectResources(manager);
        // Packs missing from the rank map sort first with Integer.MIN_VALUE, so they lose to every
        // listed pack. With packs ranked A=0 and B=1, B's file for the same item is parsed last
        // and wins.
        raw.sort(Comparator
                .comparingInt((SourceJson s) -> packPriority.getOrDefault(s.sourcePackId(), Integer.MIN_VALUE))
                .thenComparing(s -> s.fileId().toString()));
        this.entries = parseEntries(raw);
        GearEvolution.LOGGER.info("Loaded {} runtime gear_existence override(s)", this.entries.size());
    }

    public Optional<Entry> get(ResourceLocation itemId) {
        return Optional.ofNullable(this.entries.get(itemId));
    }

    /**
     * Takes the prepared instance's map reference in one write; the prepared instance is not
     * cleared.
     */
    public void publishFrom(RuntimeGearExistenceCatalog prepared) {
        this.entries = prepared.entries;
    }

    Map<ResourceLocation, Entry> entries() {
        return entries;
    }

    void loadForTests(List<SourceJson> raw) {
        this.entries = parseEntries(raw);
    }

    private static Map<String, Integer> buildPackPriority(ResourceManager manager) {
        Map<String, Integer> order = new HashMap<>();
        int i = 0;
        // A pack's rank is its position in listPacks, counting from 0.
        for (PackResources pack : manager.listPacks().toList()) {
            order.put(pack.packId(), i++);
        }
        return order;
    }

    private static List<SourceJson> collectResources(ResourceManager manager) {
        List<SourceJson> out = new ArrayList<>();
        manager.listResources(DIRECTORY, id -> id.getPath().endsWith(".json")).forEach((fileId, resource) -> {
            // A file that fails to read or parse is logged and skipped, and the rest still load.
            try (BufferedReader reader = resource.openAsReader()) {
                out.add(new SourceJson(resource.sourcePackId(), fileId, GsonHelper.parse(reader)));
            } catch (IOException | RuntimeException e) {
                GearEvolution.LOGGER.error("Failed to read runtime gear_existence {}", fileId, e);
            }
        });
        return out;
    }

    private static Map<ResourceLocation, Entry> parseEntries(List<SourceJson> raw) {
        Map<ResourceLocation, Entry> map = new HashMap<>();
        for (SourceJson src : raw) {
            try {
                JsonObject root = src.json();
                ResourceLocation itemId = ResourceLocation.parse(GsonHelper.getAsString(root, "type"));
                // Files for items without a builtin chain, or with a missing or null maxEP, are
                // skipped without a log entry.
                if (GearEvolutionChains.builtinFor(itemId) == null
                        || !root.has("maxEP") || root.get("maxEP").isJsonNull()) {
                    continue;
                }
                // minEP defaults to 0 and epGain to 0.0, and evolution stays null when it is
                // absent or null.
                int minEp = DefinitionNumbers.integer(root, "minEP", 0);
                int maxEp = DefinitionNumbers.integer(root, "maxEP");
                double epGain = GsonHelper.getAsDouble(root, "epGain", 0.0);
                ResourceLocation evolution = null;
                if (root.has("evolution") && !root.get("evolution").isJsonNull()) {
                    evolution = ResourceLocation.parse(GsonHelper.getAsString(root, "evolution"));
                }
                map.put(itemId, new Entry(itemId, minEp, maxEp, epGain, evolution));
            } catch (RuntimeException e) {
                GearEvolution.LOGGER.error("Failed to parse runtime gear_existence {} from pack {}",
                        src.fileId(), src.sourcePackId(), e);
            }
        }
        return map.isEmpty() ? Map.of() : Collections.unmodifiableMap(map);
    }

    record SourceJson(String sourcePackId, ResourceLocation fileId, JsonObject json) {
    }
}
