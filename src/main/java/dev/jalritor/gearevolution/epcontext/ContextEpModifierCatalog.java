/*
 * Holds the context EP modifier rows read from every "context_ep_modifiers.json" resource that
 * DefinitionResources.find returns. Loading parses each file's "entries" array into
 * EpModifierEntry records, logs and skips bad files or rows, and keeps one row per id. A reload
 * fills a fresh catalog off to the side, and publishFrom then moves its finished list into the
 * live instance. Readers only ever see a complete list through entries().
 */
package dev.jalritor.gearevolution.epcontext;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.jalritor.gearevolution.GearEvolution;
import dev.jalritor.gearevolution.chain.GearEvolutionFamily;
import dev.jalritor.gearevolution.data.DefinitionNumbers;
import dev.jalritor.gearevolution.data.DefinitionResources;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.Item;

public final class ContextEpModifierCatalog {
    /**
     * The list is replaced as a whole, never mutated, and volatile makes a newly published
     * reference visible to threads that read it.
     */
    private volatile List<EpModifierEntry> entries = List.of();

    private ContextEpModifierCatalog() {
    }

    public static ContextEpModifierCatalog create() {
        return new ContextEpModifierCatalog();
    }

    public void reloadFromManager(ResourceManager manager) {
        List<EpModifierEntry> loaded = new ArrayList<>();
        // Each resource has its own try, so an unreadable or malformed file is logged and the
        // remaining files still load.
        for (Resource resource : DefinitionResources.find(manager, "context_ep_modifiers.json")) {
            try (BufferedReader reader = resource.openAsReader()) {
                JsonObject root = GsonHelper.parse(reader);
                // A file with no "entries" array, or a non-array one, adds nothing and logs
                // nothing.
                if (root.has("entries") && root.get("entries").isJsonArray()) {
                    parseEntries(root, loaded);
                }
            } catch (IOException | RuntimeException e) {
                GearEvolution.LOGGER.error("Failed to load context EP modifiers from {}", resource.sourcePackId(), e);
            }
        }
        // Later rows with the same id replace earlier ones but keep the first one's position. For
        // example, rows a, b, a2 (where a2 has the same id as a) end as [a2, b].
        LinkedHashMap<ResourceLocation, EpModifierEntry> byId = new LinkedHashMap<>();
        for (EpModifierEntry entry : loaded) {
            byId.put(entry.id(), entry);
        }
        entries = List.copyOf(byId.values());
        // The count is taken before duplicate ids are merged, so it can exceed the number of rows
        // kept.
        GearEvolution.LOGGER.info("Loaded {} context EP modifier row(s)", loaded.size());
    }

    /**
     * Takes over the prepared catalog's list reference without copying; that list was built by
     * List.copyOf and is never changed afterwards.
     */
    public void publishFrom(ContextEpModifierCatalog prepared) {
        this.entries = prepared.entries;
    }

    private static void parseEntries(JsonObject root, List<EpModifierEntry> out) {
        if (!root.has("entries")) {
            return;
        }
        JsonArray arr = GsonHelper.getAsJsonArray(root, "entries");
        for (JsonElement el : arr) {
            // Any exception in one entry, including an unknown condition type, drops only that
            // entry.
            try {
                JsonObject o = GsonHelper.convertToJsonObject(el, "entry");
                ResourceLocation id = ResourceLocation.parse(GsonHelper.getAsString(o, "id"));
                String srcStr = GsonHelper.getAsString(o, "source").trim().toLowerCase(Locale.ROOT);
                // Any source text other than "kill", typos included, becomes MINING.
                ContextEpSource source = switch (srcStr) {
                    case "kill" -> ContextEpSource.KILL;
                    default -> ContextEpSource.MINING;
                };
                Optional<TagKey<Item>> tag = Optional.empty();
                if (o.has("itemTag") && !o.get("itemTag").isJsonNull()) {
                    tag = Optional.of(TagKey.create(Registries.ITEM, ResourceLocation.parse(GsonHelper.getAsString(o, "itemTag"))));
                }
                Optional<GearEvolutionFamily> fam = Optional.empty();
                if (o.has("family") && !o.get("family").isJsonNull()) {
                    // The family name is matched case-insensitively against the enum; NONE or an
                    // unknown name leaves the family empty with a warning instead of failing the
                    // row.
                    String fs = GsonHelper.getAsString(o, "family").trim().toUpperCase(Locale.ROOT);
                    try {
                        GearEvolutionFamily parsed = GearEvolutionFamily.valueOf(fs);
                        if (parsed == GearEvolutionFamily.NONE) {
                            GearEvolution.LOGGER.warn("Ignoring family NONE for context EP entry {}", id);
                        } else {
                            fam = Optional.of(parsed);
                        }
                    } catch (IllegalArgumentException ex) {
                        GearEvolution.LOGGER.warn("Unknown family '{}' for context EP entry {}", fs, id);
                    }
                }
                // A row must filter on a tag, a family or both, since matchesItem rejects rows
                // with neither.
                if (tag.isEmpty() && fam.isEmpty()) {
                    GearEvolution.LOGGER.warn("Skipping context EP entry {}: need itemTag and/or family", id);
                    continue;
                }
                double mult = GsonHelper.getAsDouble(o, "multiplier", 1.0D);
                DefinitionNumbers.finite(mult);
                // Clamps the multiplier to between 0.05 and 10, e.g. 0 becomes 0.05 and 25 becomes
                // 10; it defaults to 1.0 when absent.
                mult = Math.min(10.0D, Math.max(0.05D, mult));
                // Missing or non-array conditions mean an empty list, which always passes.
                JsonArray condArr = o.has("conditions") && o.get("conditions").isJsonArray()
                        ? o.getAsJsonArray("conditions")
                        : new JsonArray();
                List<EpContextCondition> conds = parseConditions(condArr);
                out.add(new EpModifierEntry(id, source, tag, fam, mult, conds));
            } catch (Exception ex) {
                GearEvolution.LOGGER.error("Bad context_ep_modifiers entry, skipping", ex);
            }
        }
    }

    /**
     * The type is trimmed and lowercased before matching; an unknown type throws, and the caller's
     * per-entry handler then discards the whole row.
     */
    private static List<EpContextCondition> parseConditions(JsonArray arr) {
        List<EpContextCondition> out = new ArrayList<>();
        for (JsonElement el : arr) {
            JsonObject c = GsonHelper.convertToJsonObject(el, "condition");
            String t = GsonHelper.getAsString(c, "type").trim().toLowerCase(Locale.ROOT);
            switch (t) {
                case "night" -> out.add(new EpContextCondition.Night());
                case "y_below" -> out.add(new EpContextCondition.YBelow(GsonHelper.getAsInt(c, "value")));
                case "y_above" -> out.add(new EpContextCondition.YAbove(GsonHelper.getAsInt(c, "value")));
                case "biome" -> out.add(new EpContextCondition.BiomeIs(ResourceLocation.parse(GsonHelper.getAsString(c, "biome"))));
                case "dimension" -> out.add(new EpContextCondition.DimensionIs(ResourceLocation.parse(GsonHelper.getAsString(c, "dimension"))));
                default -> throw new IllegalArgumentException("Unknown context EP condition: " + t);
            }
        }
        return out;
    }

    /**
     * Returns the current immutable snapshot; a later reload swaps in a new list and does not
     * alter this one.
     */
    public List<EpModifierEntry> entries() {
        return entries;
    }
}
