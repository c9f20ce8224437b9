/*
 * Loads addon chain overrides from JSON files under the addon_chains data folder and keeps them in
 * a map keyed by item id, which the chain resolver reads through get. Data comes in either through
 * the reload pipeline's apply callback or through reloadFromManager, which scans the manager
 * itself; both paths end in applyParsed. applyParsed sorts the entries by where their source pack
 * sits in the manager's pack list and then by id. It parses each entry into an
 * AddonGearChainOverride, so a later entry for the same item replaces an earlier one. The finished
 * map is published with a single write to a volatile field, so a reader sees either the whole old
 * map or the whole new one.
 */
package dev.jalritor.gearevolution.chain;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.jalritor.gearevolution.GearEvolution;
import dev.jalritor.gearevolution.data.DefinitionNumbers;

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
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;

import org.jetbrains.annotations.Nullable;

public class AddonChainReloadListener extends SimpleJsonResourceReloadListener {
    /**
     * Serves as the listener's scan folder and is also used to rebuild each entry's file path when
     * ranking packs.
     */
    static final String DIRECTORY = "addon_chains";

    private static final Gson GSON = new Gson();

    /**
     * Starts as an empty map so lookups before the first load return empty instead of failing;
     * each reload replaces the reference rather than changing the map in place.
     */
    private volatile Map<ResourceLocation, AddonGearChainOverride> overrides = Map.of();

    public AddonChainReloadListener() {
        super(GSON, DIRECTORY);
    }

    @Override
    public String getName() {
        return "GearEvolutionAddonChains";
    }

    /**
     * Scans and applies addon chain files directly from the given manager (same processing as {@link #apply}).
     */
    public void reloadFromManager(ResourceManager resourceManager) {
        Map<ResourceLocation, JsonElement> prepared = new HashMap<>();
        // The inherited scan fills prepared with one parsed JSON element per file, in the same
        // shape the reload pipeline passes to apply, so both paths share applyParsed.
        scanDirectory(resourceManager, DIRECTORY, GSON, prepared);
        applyParsed(prepared, resourceManager);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> prepared, ResourceManager resourceManager, ProfilerFiller profiler) {
        applyParsed(prepared, resourceManager);
    }

    /**
     * With a null manager, every entry gets rank 0, so the order rests only on the id string.
     */
    private void applyParsed(Map<ResourceLocation, JsonElement> prepared, @Nullable ResourceManager manager) {
        Map<ResourceLocation, AddonGearChainOverride> map = new HashMap<>();
        Map<String, Integer> priority = new HashMap<>();
        if (manager != null) {
            int i = 0;
            // Ranks each pack by its position in listPacks; a higher index is processed later and
            // wins ties on the same item.
            for (PackResources pack : manager.listPacks().toList()) {
                priority.put(pack.packId(), i++);
            }
        }
        List<Map.Entry<ResourceLocation, JsonElement>> ordered = new ArrayList<>(prepared.entrySet());
        // Example: an entry from the pack at index 2 sorts after one from index 0. An entry whose
        // resource cannot be found, or whose pack is missing from the list, gets -1 and sorts
        // first, so any ranked entry for the same item replaces it.
        ordered.sort(Comparator
                .comparingInt((Map.Entry<ResourceLocation, JsonElement> row) -> {
                    if (manager == null) {
                        return 0;
                    }
                    // Turns the entry id back into its file location, for example ns:foo becomes
                    // ns:addon_chains/foo.json, so getResource can report which pack supplied it.
                    ResourceLocation file = ResourceLocation.fromNamespaceAndPath(
                            row.getKey().getNamespace(), DIRECTORY + "/" + row.getKey().getPath() + ".json");
                    return manager.getResource(file)
                            .map(r -> priority.getOrDefault(r.sourcePackId(), -1))
                            .orElse(-1);
                })
                .thenComparing(row -> row.getKey().toString()));

        // Entries are parsed one at a time; a failure is logged and only that entry is dropped,
        // and the others still load.
        for (Map.Entry<ResourceLocation, JsonElement> e : ordered) {
            try {
                JsonObject o = GsonHelper.convertToJsonObject(e.getValue(), "addon_chain");
                ResourceLocation item = ResourceLocation.parse(GsonHelper.getAsString(o, "item"));
                // minEP defaults to 0, while epGain has no default, so an entry without it throws
                // and is skipped.
                int minEP = DefinitionNumbers.integer(o, "minEP", 0);
                int maxEP = DefinitionNumbers.integer(o, "maxEP");
                double epGain = GsonHelper.getAsDouble(o, "epGain");
                // A missing or JSON-null evolution gives a null default target.
                ResourceLocation evolution = o.has("evolution") && !o.get("evolution").isJsonNull()
                        ? ResourceLocation.parse(GsonHelper.getAsString(o, "evolution"))
                        : null;
                List<EvolutionBranchOption> branchOptions = parseEvolutionOptions(o);

                // Keyed by the item field rather than the file id, so two files naming the same
                // item leave only the one that sorts later.
                map.put(item, new AddonGearChainOverride(item, minEP, maxEP, epGain, evolution, branchOptions));
            } catch (Exception ex) {
                GearEvolution.LOGGER.error("Failed to load addon chain {}", e.getKey(), ex);
            }
        }
        // Runs only after every entry is processed, so readers never see a half-built map.
        overrides = map.isEmpty() ? Map.of() : Collections.unmodifiableMap(map);
        GearEvolution.LOGGER.info("Loaded {} addon chain override(s)", overrides.size());
    }

    /**
     * Each array element may be a plain id string or an object; null elements and malformed
     * elements are skipped one by one. If evolutionOptions is present but is not an array,
     * getAsJsonArray throws outside the inner try, and the whole chain entry is skipped by
     * applyParsed.
     */
    private static List<EvolutionBranchOption> parseEvolutionOptions(JsonObject o) {
        if (!o.has("evolutionOptions") || o.get("evolutionOptions").isJsonNull()) {
            return List.of();
        }
        JsonArray arr = GsonHelper.getAsJsonArray(o, "evolutionOptions");
        List<EvolutionBranchOption> out = new ArrayList<>();
        for (JsonElement el : arr) {
            if (el == null || el.isJsonNull()) {
                continue;
            }
            try {
                if (el.isJsonPrimitive()) {
                    out.add(EvolutionBranchOption.simple(ResourceLocation.parse(el.getAsString())));
                } else if (el.isJsonObject()) {
                    JsonObject bo = el.getAsJsonObject();
                    String idStr = null;
                    // id takes precedence over item when an object has both.
                    if (bo.has("id")) {
                        idStr = GsonHelper.getAsString(bo, "id");
                    } else if (bo.has("item")) {
                        idStr = GsonHelper.getAsString(bo, "item");
                    }
                    // An object with neither id nor item is dropped without a log line.
                    if (idStr == null) {
                        continue;
                    }
                    ResourceLocation target = ResourceLocation.parse(idStr);
                    // weight defaults to 1.0 and specialization to any, matching what simple()
                    // produces for a bare string.
                    double weight = GsonHelper.getAsDouble(bo, "weight", 1.0);
                    Optional<ResourceLocation> tag = Optional.empty();
                    if (bo.has("itemTag") && !bo.get("itemTag").isJsonNull()) {
                        tag = Optional.of(ResourceLocation.parse(GsonHelper.getAsString(bo, "itemTag")));
                    }
                    String spec = GsonHelper.getAsString(bo, "specialization", "any");
                    out.add(new EvolutionBranchOption(target, weight, tag, spec));
                }
            } catch (Exception ignored) {
                // Malformed entries are skipped.
            }
        }
        return out;
    }

    /**
     * Returns the current snapshot; a later reload swaps in a new map and does not change this
     * one.
     */
    public Map<ResourceLocation, AddonGearChainOverride> overrides() {
        return overrides;
    }

    /**
     * Empty when no loaded file named this item.
     */
    public Optional<AddonGearChainOverride> get(ResourceLocation item) {
        return Optional.ofNullable(overrides.get(item));
    }
}
