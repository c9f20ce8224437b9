/*
 * Loads trait definitions from every trait_definitions.json that DefinitionResources finds,
 * turning each object in a file's "entries" array into a TraitDefinition. reloadFromManager fills
 * a fresh instance: it collects all entries, keeps one per id, then stores a list view and an id
 * lookup map in two volatile fields. publishFrom copies those two references into the live
 * instance, so readers of entries() and get() switch to the new data without any locking.
 */
package dev.jalritor.gearevolution.trait;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.jalritor.gearevolution.GearEvolution;
import dev.jalritor.gearevolution.data.DefinitionNumbers;
import dev.jalritor.gearevolution.data.DefinitionResources;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.GsonHelper;

/** Runtime store of trait definitions loaded from data. */
public final class TraitCatalog {
    private volatile List<TraitDefinition> entries = List.of();
    private volatile Map<ResourceLocation, TraitDefinition> byId = Map.of();

    private TraitCatalog() {}

    public static TraitCatalog create() {
        return new TraitCatalog();
    }

    public void reloadFromManager(ResourceManager manager) {
        // Gathers entries from all files in the order DefinitionResources returns them; a file
        // that fails to open or parse is logged and skipped, and the files after it still load.
        List<TraitDefinition> loaded = new ArrayList<>();
        for (Resource resource : DefinitionResources.find(manager, "trait_definitions.json")) {
            try (BufferedReader reader = resource.openAsReader()) {
                JsonObject root = GsonHelper.parse(reader);
                if (root.has("entries") && root.get("entries").isJsonArray()) {
                    parseEntries(root, loaded);
                }
            } catch (IOException | RuntimeException e) {
                GearEvolution.LOGGER.error(
                        "Failed to load trait definitions from {}", resource.sourcePackId(), e);
            }
        }
        // An empty result still replaces the old data, so a reload with no valid files leaves an
        // empty trait pool.
        if (loaded.isEmpty()) {
            GearEvolution.LOGGER.warn("No trait_definitions.json loaded; using empty trait pool");
        }
        // When an id repeats, the later entry replaces the earlier value but keeps the earlier
        // position: entries A, B, A' give [A', B].
        Map<ResourceLocation, TraitDefinition> map = new LinkedHashMap<>();
        for (TraitDefinition d : loaded) {
            map.put(d.id(), d);
        }
        // The list is built from the map's values, so it never holds two entries with the same id.
        this.entries = List.copyOf(map.values());
        this.byId = Collections.unmodifiableMap(map);
    }

    /**
     * Takes the prepared instance's views as they are, without copying; the two fields are
     * assigned one after the other.
     */
    public void publishFrom(TraitCatalog prepared) {
        this.entries = prepared.entries;
        this.byId = prepared.byId;
    }

    /**
     * Each element is parsed on its own, and a RuntimeException from conversion, id parsing or the
     * record constructor skips only that element. Defaults: weight 1, epGainMultiplier 1.0,
     * specialization "any", bonuses 0.
     */
    static void parseEntries(JsonObject root, List<TraitDefinition> out) {
        JsonArray arr = GsonHelper.getAsJsonArray(root, "entries");
        for (JsonElement el : arr) {
            try {
                JsonObject o = GsonHelper.convertToJsonObject(el, "entry");
                ResourceLocation id = ResourceLocation.parse(GsonHelper.getAsString(o, "id"));
                int weight = DefinitionNumbers.integer(o, "weight", 1);
                // Read as a float and widened, so 1.1 becomes about 1.100000023841858.
                double epMult = GsonHelper.getAsFloat(o, "epGainMultiplier", 1.0F);
                String specialization = GsonHelper.getAsString(o, "specialization", "any");
                double atk = GsonHelper.getAsFloat(o, "attackDamageBonus", 0.0F);
                double spd = GsonHelper.getAsFloat(o, "attackSpeedBonus", 0.0F);
                double arm = GsonHelper.getAsFloat(o, "armorBonus", 0.0F);
                out.add(new TraitDefinition(id, weight, epMult, specialization, atk, spd, arm));
            } catch (RuntimeException ex) {
                GearEvolution.LOGGER.error("Bad trait_definitions entry, skipping", ex);
            }
        }
    }

    public List<TraitDefinition> entries() {
        return entries;
    }

    /**
     * An unknown id gives an empty Optional.
     */
    public Optional<TraitDefinition> get(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }
}
