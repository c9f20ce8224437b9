/*
 * Loads milestone gate definitions from every "milestone_gates.json" resource and turns each entry
 * of a "gates" array into a MilestoneGate with typed rules. Entries from all resources are
 * gathered in load order and merged by target item plus source item, so a later definition
 * replaces an earlier one with the same pair. The merged list is swapped into a volatile field as
 * one immutable list. A reload listener builds a fresh catalog, then publishFrom hands its list to
 * the live catalog used by findGate.
 */
package dev.jalritor.gearevolution.milestone;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.jalritor.gearevolution.GearEvolution;
import dev.jalritor.gearevolution.data.DefinitionNumbers;
import dev.jalritor.gearevolution.data.DefinitionResources;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.GsonHelper;

/** Parsed {@code milestone_gates.json} definitions. */
public final class MilestoneCatalog {

    /**
     * Replaced as a whole and never mutated, so readers see either the old list or the new one.
     */
    private volatile List<MilestoneGate> gates = List.of();

    private MilestoneCatalog() {}

    public static MilestoneCatalog create() {
        return new MilestoneCatalog();
    }

    public void reloadFromManager(ResourceManager manager) {
        List<MilestoneGate> loaded = new ArrayList<>();
        // Each resource is parsed on its own: a failure is logged and loading moves on to the next
        // one. A resource without a "gates" array is skipped silently.
        for (Resource resource : DefinitionResources.find(manager, "milestone_gates.json")) {
            try (BufferedReader reader = resource.openAsReader()) {
                JsonObject root = GsonHelper.parse(reader);
                if (!root.has("gates") || !root.get("gates").isJsonArray()) continue;
                parseGates(root, loaded);
            } catch (IOException | RuntimeException e) {
                GearEvolution.LOGGER.error("Failed to load milestone gates from {}", resource.sourcePackId(), e);
            }
        }
        // The key joins nextItem with the Optional source, so a wildcard gate and a
        // source-specific gate for the same target stay separate entries. Re-putting an existing
        // key replaces the gate but keeps its first insertion position.
        LinkedHashMap<String, MilestoneGate> merged = new LinkedHashMap<>();
        for (MilestoneGate gate : loaded) {
            merged.put(gate.nextItem() + ":" + gate.sourceItem(), gate);
        }
        gates = List.copyOf(merged.values());
        // The count logged is taken before merging, so it includes replaced duplicates and invalid
        // placeholder gates.
        GearEvolution.LOGGER.info("Loaded {} milestone gate(s)", loaded.size());
    }

    public void publishFrom(MilestoneCatalog prepared) {
        // Gates may have changed, so cached structure search results are dropped together with the
        // swap.
        gates = prepared.gates;
        MilestoneGateEvaluator.invalidateStructureSearches();
    }

    private static void parseGates(JsonObject root, List<MilestoneGate> out) {
        if (!root.has("gates")) return;
        JsonArray arr = GsonHelper.getAsJsonArray(root, "gates");
        for (JsonElement el : arr) {
            // Declared outside the try so that the catch can still record the target item if
            // parsing failed later in the entry.
            ResourceLocation nextItem = null;
            Optional<ResourceLocation> source = Optional.empty();
            try {
                JsonObject o = GsonHelper.convertToJsonObject(el, "gate");
                nextItem = ResourceLocation.parse(GsonHelper.getAsString(o, "nextItem"));
                if (o.has("sourceItem") && !o.get("sourceItem").isJsonNull()) {
                    source = Optional.of(ResourceLocation.parse(GsonHelper.getAsString(o, "sourceItem")));
                }
                if (!o.has("rules") || !o.get("rules").isJsonArray()) {
                    throw new IllegalArgumentException("Missing rules array");
                }
                JsonArray rulesArr = o.getAsJsonArray("rules");
                List<MilestoneRule> rules = new ArrayList<>();
                for (JsonElement re : rulesArr) {
                    JsonObject ro = GsonHelper.convertToJsonObject(re, "rule");
                    // The type is trimmed and lower-cased, so "Kill_Count " is read as kill_count.
                    String type = GsonHelper.getAsString(ro, "type").trim().toLowerCase();
                    switch (type) {
                        case "kill_count" -> {
                            int amt = DefinitionNumbers.integer(ro, "amount");
                            // Negative amounts are clamped to 0, which makes the rule always met.
                            rules.add(new MilestoneRule.KillCount(Math.max(0, amt)));
                        }
                        case "biome" -> {
                            ResourceLocation biome = ResourceLocation.parse(GsonHelper.getAsString(ro, "biome"));
                            rules.add(new MilestoneRule.Biome(biome));
                        }
                        case "dimension" -> {
                            ResourceLocation dim = ResourceLocation.parse(GsonHelper.getAsString(ro, "dimension"));
                            rules.add(new MilestoneRule.Dimension(dim));
                        }
                        case "y_below" -> {
                            int y = DefinitionNumbers.integer(ro, "value");
                            rules.add(new MilestoneRule.YBelow(y));
                        }
                        case "y_above" -> {
                            int y = DefinitionNumbers.integer(ro, "value");
                            rules.add(new MilestoneRule.YAbove(y));
                        }
                        case "block_break_count" -> {
                            ResourceLocation block = ResourceLocation.parse(GsonHelper.getAsString(ro, "block"));
                            int amt = Math.max(0, DefinitionNumbers.integer(ro, "amount"));
                            rules.add(new MilestoneRule.BlockBreakCount(block, amt));
                        }
                        case "inside_structure" -> {
                            ResourceLocation sid =
                                    ResourceLocation.parse(GsonHelper.getAsString(ro, "structure"));
                            rules.add(new MilestoneRule.InsideStructure(sid));
                        }
                        case "near_structure" -> {
                            ResourceLocation tagId =
                                    ResourceLocation.parse(GsonHelper.getAsString(ro, "structureTag"));
                            int rad = DefinitionNumbers.integer(ro, "chunkRadius", 10);
                            // The radius defaults to 10 chunks and is clamped into 1 to 64; for
                            // example, 0 becomes 1 and 100 becomes 64.
                            rad = Math.min(64, Math.max(1, rad));
                            rules.add(new MilestoneRule.NearStructureTag(tagId, rad));
                        }
                        default -> {
                            // Both branches add a Custom rule carrying its raw JSON; an
                            // unregistered type only adds a warning. Whether it blocks is decided
                            // at evaluation time by strict mode.
                            if (MilestoneEvaluatorRegistry.isRegistered(type)) {
                                rules.add(new MilestoneRule.Custom(type, ro));
                            } else {
                                GearEvolution.LOGGER.warn(
                                        "Unknown milestone rule type '{}' in gate {}",
                                        type,
                                        nextItem);
                                rules.add(new MilestoneRule.Custom(type, ro));
                            }
                        }
                    }
                }
                out.add(new MilestoneGate(nextItem, source, rules));
            } catch (Exception ex) {
                GearEvolution.LOGGER.error("Bad milestone gate entry, skipping", ex);
                if (nextItem != null) {
                    out.add(new MilestoneGate(nextItem, source, List.of(new MilestoneRule.Invalid())));
                }
            }
        }
    }

    public List<MilestoneGate> gates() {
        return gates;
    }

    /** Prefer source-specific gates, then wildcard {@link Optional#empty()}. */
    public Optional<MilestoneGate> findGate(ResourceLocation currentItem, ResourceLocation effectiveNext) {
        for (MilestoneGate g : gates) {
            if (g.sourceItem().isEmpty()) continue;
            if (g.matchesTransition(currentItem, effectiveNext)) return Optional.of(g);
        }
        for (MilestoneGate g : gates) {
            if (g.matchesTransition(currentItem, effectiveNext)) return Optional.of(g);
        }
        return Optional.empty();
    }
}
