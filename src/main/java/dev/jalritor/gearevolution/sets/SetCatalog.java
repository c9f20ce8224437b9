/*
 * Loads armor set definitions from every set_definitions.json that DefinitionResources finds,
 * indexes them by id, and precomputes the ids of all modifiers those sets can add.
 * reloadFromManager fills a separate catalog, and publishFrom copies its three fields into the
 * live instance that the accessors read. Files or entries that fail to parse are logged and
 * skipped. A later definition with the same id replaces an earlier one.
 */
package dev.jalritor.gearevolution.sets;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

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
import java.util.TreeMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;

/**
 * Set definitions loaded from datapacks.
 */
public final class SetCatalog {
    public record KnownModifier(Holder<Attribute> attribute, ResourceLocation modifierId) {
    }

    /**
     * These fields are only ever replaced as whole immutable collections and never changed in
     * place; volatile makes a replacement from publishFrom visible to other threads.
     */
    private volatile List<SetDefinition> sets = List.of();
    private volatile Map<ResourceLocation, SetDefinition> byId = Map.of();
    private volatile List<KnownModifier> knownModifiers = List.of();

    private SetCatalog() {
    }

    public static SetCatalog create() {
        return new SetCatalog();
    }

    public void reloadFromManager(ResourceManager manager) {
        List<SetDefinition> loaded = new ArrayList<>();
        for (Resource resource : DefinitionResources.find(manager, "set_definitions.json")) {
            // A failure while reading or parsing a file drops that whole file; failures inside
            // single entries are handled in parseEntries and skip only that entry.
            try (BufferedReader reader = resource.openAsReader()) {
                JsonObject root = GsonHelper.parse(reader);
                if (root.has("entries") && root.get("entries").isJsonArray()) {
                    parseEntries(root, loaded);
                }
            } catch (IOException | RuntimeException e) {
                GearEvolution.LOGGER.error("Failed to load set definitions from {}", resource.sourcePackId(), e);
            }
        }
        if (loaded.isEmpty()) {
            GearEvolution.LOGGER.debug("No set_definitions.json entries loaded (empty or missing is ok)");
        }
        // LinkedHashMap keeps the first position but the last value, so a duplicate id from a
        // later resource replaces the earlier definition while keeping its place in sets.
        Map<ResourceLocation, SetDefinition> map = new LinkedHashMap<>();
        for (SetDefinition d : loaded) {
            map.put(d.id(), d);
        }
        // Built from the deduplicated definitions, so a replaced definition contributes no ids.
        List<KnownModifier> modKeys = buildKnownModifiers(List.copyOf(map.values()));
        sets = List.copyOf(map.values());
        byId = Collections.unmodifiableMap(map);
        this.knownModifiers = Collections.unmodifiableList(modKeys);
    }

    /** Copies the state of {@code prepared} (built via {@link #create()} in the reload listener) into this instance. */
    public void publishFrom(SetCatalog prepared) {
        this.sets = prepared.sets;
        this.byId = prepared.byId;
        this.knownModifiers = prepared.knownModifiers;
    }

    /**
     * Produces one entry per nonzero bonus per tier, with the same attribute and id that
     * GearSetBonusApplicator.applyTier uses, so stripAll can remove those modifiers by exact id.
     */
    private static List<KnownModifier> buildKnownModifiers(List<SetDefinition> defs) {
        List<KnownModifier> out = new ArrayList<>();
        for (SetDefinition s : defs) {
            for (SetBonusTier t : s.thresholds()) {
                if (!t.hasAnyBonus()) {
                    continue;
                }
                ResourceLocation sid = s.id();
                int p = t.pieces();
                if (t.armorBonus() != 0.0) {
                    out.add(new KnownModifier(Attributes.ARMOR, modifierId(sid, p, "armor")));
                }
                if (t.attackDamageBonus() != 0.0) {
                    out.add(new KnownModifier(Attributes.ATTACK_DAMAGE, modifierId(sid, p, "atk")));
                }
                if (t.attackSpeedBonus() != 0.0) {
                    out.add(new KnownModifier(Attributes.ATTACK_SPEED, modifierId(sid, p, "spd")));
                }
                if (t.maxHealthBonus() != 0.0) {
                    out.add(new KnownModifier(Attributes.MAX_HEALTH, modifierId(sid, p, "hp")));
                }
            }
        }
        return out;
    }

    /**
     * For example, set ex:knight, 2 pieces and kind "armor" give
     * gearevolution:setbonus_armor/ex/knight/p2. Piece count and kind must stay in the path to
     * keep ids unique.
     */
    static ResourceLocation modifierId(ResourceLocation setId, int pieces, String kind) {
        return ResourceLocation.fromNamespaceAndPath(
            "gearevolution",
            "setbonus_" + kind + "/" + setId.getNamespace() + "/" + setId.getPath() + "/p" + pieces
        );
    }

    private static void parseEntries(JsonObject root, List<SetDefinition> out) {
        if (!root.has("entries")) {
            return;
        }
        JsonArray arr = GsonHelper.getAsJsonArray(root, "entries");
        for (JsonElement el : arr) {
            try {
                JsonObject o = GsonHelper.convertToJsonObject(el, "entry");
                // An invalid or missing id throws, and the catch at the end of the loop then skips
                // only this entry.
                ResourceLocation id = ResourceLocation.parse(GsonHelper.getAsString(o, "id"));
                Optional<TagKey<Item>> tag = Optional.empty();
                if (o.has("memberTag") && !o.get("memberTag").isJsonNull()) {
                    String ts = GsonHelper.getAsString(o, "memberTag");
                    if (!ts.isBlank()) {
                        tag = Optional.of(TagKey.create(Registries.ITEM, ResourceLocation.parse(ts)));
                    }
                }
                List<ResourceLocation> members = new ArrayList<>();
                if (o.has("members") && o.get("members").isJsonArray()) {
                    for (JsonElement m : o.getAsJsonArray("members")) {
                        // Non-string elements in members are ignored without a warning.
                        if (m instanceof JsonPrimitive pr && pr.isString()) {
                            members.add(ResourceLocation.parse(pr.getAsString()));
                        }
                    }
                }
                // A set needs at least one membership source, or matchesMember could never return
                // true.
                if (tag.isEmpty() && members.isEmpty()) {
                    GearEvolution.LOGGER.warn("Skipping set {}: need memberTag and/or members", id);
                    continue;
                }
                if (!o.has("thresholds") || !o.get("thresholds").isJsonArray()) {
                    GearEvolution.LOGGER.warn("Skipping set {}: missing thresholds array", id);
                    continue;
                }
                JsonArray thArr = o.getAsJsonArray("thresholds");
                // TreeMap sorts tiers by their clamped piece count in ascending order, and a
                // repeated count keeps only the last tier: thresholds with pieces 0 and 1 both
                // become 1, and the later one wins. A non-finite bonus throws and skips the whole
                // set.
                Map<Integer, SetBonusTier> tierMap = new TreeMap<>();
                for (JsonElement te : thArr) {
                    JsonObject to = GsonHelper.convertToJsonObject(te, "threshold");
                    int pieces = DefinitionNumbers.integer(to, "pieces");
                    // A missing bonus field defaults to 0, which adds no modifier.
                    double armor = GsonHelper.getAsDouble(to, "armorBonus", 0.0);
                    double atk = GsonHelper.getAsDouble(to, "attackDamageBonus", 0.0);
                    double spd = GsonHelper.getAsDouble(to, "attackSpeedBonus", 0.0);
                    double hp = GsonHelper.getAsDouble(to, "maxHealthBonus", 0.0);
                    SetBonusTier tier = new SetBonusTier(pieces, armor, atk, spd, hp);
                    tierMap.put(tier.pieces(), tier);
                }
                List<SetBonusTier> tiers = List.copyOf(tierMap.values());
                out.add(new SetDefinition(id, tag, members, tiers));
            } catch (Exception ex) {
                GearEvolution.LOGGER.error("Bad set_definitions entry, skipping", ex);
            }
        }
    }

    public List<SetDefinition> sets() {
        return sets;
    }

    public Optional<SetDefinition> get(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    public List<KnownModifier> knownModifiers() {
        return knownModifiers;
    }
}
