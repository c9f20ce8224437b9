/*
 * Writes datapack files into a low and a high pack and loads them through each catalog's
 * reloadFromManager to pin down the parsing rules. A later pack replaces an earlier row with the
 * same key. Malformed rows, fields or files are skipped while the rest still load. Out-of-range
 * numbers are clamped or defaulted. The tests cover addon chains, gear existence rows, traits,
 * sets, milestone gates and context EP modifiers.
 */
package dev.jalritor.gearevolution.data;

import static dev.jalritor.gearevolution.RuleFixtures.packs;
import static dev.jalritor.gearevolution.RuleFixtures.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jalritor.gearevolution.chain.AddonChainReloadListener;
import dev.jalritor.gearevolution.chain.AddonGearChainOverride;
import dev.jalritor.gearevolution.chain.EvolutionBranchOption;
import dev.jalritor.gearevolution.chain.GearEvolutionFamily;
import dev.jalritor.gearevolution.chain.RuntimeGearExistenceCatalog;
import dev.jalritor.gearevolution.epcontext.ContextEpModifierCatalog;
import dev.jalritor.gearevolution.epcontext.ContextEpSource;
import dev.jalritor.gearevolution.epcontext.EpContextCondition;
import dev.jalritor.gearevolution.epcontext.EpModifierEntry;
import dev.jalritor.gearevolution.milestone.MilestoneCatalog;
import dev.jalritor.gearevolution.milestone.MilestoneGate;
import dev.jalritor.gearevolution.milestone.MilestoneRule;
import dev.jalritor.gearevolution.sets.SetBonusTier;
import dev.jalritor.gearevolution.sets.SetCatalog;
import dev.jalritor.gearevolution.sets.SetDefinition;
import dev.jalritor.gearevolution.trait.TraitCatalog;
import dev.jalritor.gearevolution.trait.TraitDefinition;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatapackParsersTest {
    /**
     * JUnit gives each test its own temp folder, so one test's packs never reach another.
     */
    @TempDir
    Path root;

    private static ResourceLocation id(String s) {
        return ResourceLocation.parse(s);
    }

    @Test
    void addonChainsLaterPackWinsAndBadRowsOrOptionsAreDropped() throws Exception {
        // The high pack's file sorts first by id, so only pack order can make it win.
        write(root, "low", "m/addon_chains/b.json", "{\"item\":\"m:blade\",\"maxEP\":100,\"epGain\":1,\"evolution\":\"m:old\"}");
        // The high row keeps minEP 5, maxEP 200 and an explicit null evolution. Options may be
        // bare ids or objects keyed by id or item. A weight of 0 becomes 1.0. The specialization
        // is trimmed but keeps its case, and a missing one becomes "any". An option with no id, a
        // null, or an invalid id is dropped.
        write(root, "high", "m/addon_chains/a.json", """
                {"item":"m:blade","minEP":5,"maxEP":200,"epGain":2,"evolution":null,"evolutionOptions":["m:x",
                 {"id":"m:y","weight":0,"itemTag":"m:t","specialization":" Mining "},{"item":"m:z","weight":3},
                 {"weight":2},null,{"id":"Bad Id"}]}""");
        // m:ok shows that a null evolutionOptions is accepted and that minEP defaults to 0.
        write(root, "low", "m/addon_chains/ok.json", "{\"item\":\"m:ok\",\"maxEP\":50,\"epGain\":0.5,\"evolutionOptions\":null}");
        // The rejected rows are: no maxEP, minEP above maxEP, a fractional maxEP, no epGain, and a
        // top-level array. None of them stops the other files from loading.
        write(root, "low", "m/addon_chains/no_max.json", "{\"item\":\"m:c\",\"epGain\":1}");
        write(root, "low", "m/addon_chains/min_above_max.json", "{\"item\":\"m:d\",\"minEP\":10,\"maxEP\":5,\"epGain\":1}");
        write(root, "low", "m/addon_chains/fraction.json", "{\"item\":\"m:e\",\"maxEP\":2.5,\"epGain\":1}");
        write(root, "low", "m/addon_chains/no_gain.json", "{\"item\":\"m:f\",\"maxEP\":10}");
        write(root, "low", "m/addon_chains/array.json", "[1]");

        AddonChainReloadListener listener = new AddonChainReloadListener();
        listener.reloadFromManager(packs(root, "low", "high"));

        assertEquals(java.util.Set.of(id("m:blade"), id("m:ok")), listener.overrides().keySet());
        AddonGearChainOverride blade = listener.get(id("m:blade")).orElseThrow();
        assertEquals(5, blade.minEP());
        assertEquals(200, blade.maxEP());
        assertNull(blade.evolution());
        assertEquals(List.of(EvolutionBranchOption.simple(id("m:x")),
                new EvolutionBranchOption(id("m:y"), 1.0, Optional.of(id("m:t")), "Mining"),
                new EvolutionBranchOption(id("m:z"), 3.0, Optional.empty(), "any")), blade.branchOptions());
        AddonGearChainOverride ok = listener.get(id("m:ok")).orElseThrow();
        assertEquals(0, ok.minEP());
        assertTrue(ok.branchOptions().isEmpty());
    }

    /**
     * Gear existence rows only take effect for items with a built-in chain, so m:not_a_chain is
     * ignored. A later row replaces the earlier one whole: iron_sword ends with minEP 10 and maxEP
     * 3000, and loses the low pack's epGain 0.5 and diamond target. A null or negative maxEP, or a
     * negative epGain, skips the row. A missing epGain reads as 0.0 and a missing minEP as 0.
     */
    @Test
    void gearExistenceKeepsOnlyBuiltinItemsWithValidRangesAndLaterPackWins() throws Exception {
        write(root, "low", "x/gear_existence/iron.json",
                "{\"type\":\"minecraft:iron_sword\",\"maxEP\":1000,\"epGain\":0.5,\"evolution\":\"minecraft:diamond_sword\"}");
        write(root, "high", "x/gear_existence/a_iron.json", "{\"type\":\"minecraft:iron_sword\",\"minEP\":10,\"maxEP\":3000}");
        write(root, "low", "x/gear_existence/diamond.json", "{\"type\":\"minecraft:diamond_sword\",\"maxEP\":7000,\"evolution\":null}");
        write(root, "low", "x/gear_existence/unknown.json", "{\"type\":\"m:not_a_chain\",\"maxEP\":5}");
        write(root, "low", "x/gear_existence/no_max.json", "{\"type\":\"minecraft:stone_sword\",\"maxEP\":null}");
        write(root, "low", "x/gear_existence/neg.json", "{\"type\":\"minecraft:wooden_sword\",\"maxEP\":-1}");
        write(root, "low", "x/gear_existence/neg_gain.json", "{\"type\":\"minecraft:golden_sword\",\"maxEP\":10,\"epGain\":-1}");
        write(root, "low", "x/gear_existence/no_type.json", "{\"maxEP\":5}");
        write(root, "low", "x/gear_existence/array.json", "[]");

        RuntimeGearExistenceCatalog catalog = RuntimeGearExistenceCatalog.create();
        catalog.reloadFromManager(packs(root, "low", "high"));

        assertEquals(new RuntimeGearExistenceCatalog.Entry(id("minecraft:iron_sword"), 10, 3000, 0.0, null),
                catalog.get(id("minecraft:iron_sword")).orElseThrow());
        assertEquals(new RuntimeGearExistenceCatalog.Entry(id("minecraft:diamond_sword"), 0, 7000, 0.0, null),
                catalog.get(id("minecraft:diamond_sword")).orElseThrow());
        for (String skipped : new String[] {"m:not_a_chain", "minecraft:stone_sword", "minecraft:wooden_sword", "minecraft:golden_sword"}) {
            assertTrue(catalog.get(id(skipped)).isEmpty(), skipped);
        }
    }

    /**
     * Traits keep first-seen order, and a later row with the same id replaces the earlier one in
     * its slot: ge:keen stays first but takes weight 9 and loses its other values. Entries are
     * dropped when they have no id, a negative epGainMultiplier or a fractional weight, or are not
     * objects. A file that is not JSON, or whose entries field is not an array, is skipped.
     * Defaults are weight 1, multiplier 1.0, specialization "any" and zero bonuses, and ge:last
     * keeps its negative bonus.
     */
    @Test
    void traitsReplaceByIdInPlaceAndSkipBadEntriesAndFiles() throws Exception {
        write(root, "low", "gearevolution/trait_definitions.json", """
                {"entries":[{"id":"ge:keen","weight":3,"epGainMultiplier":1.5,"attackDamageBonus":2},{"id":"ge:dull"},
                 {"weight":2},{"id":"ge:neg","epGainMultiplier":-1},{"id":"ge:frac","weight":1.5},"text",
                 {"id":"ge:last","specialization":"mining","armorBonus":-1}]}""");
        write(root, "high", "gearevolution/trait_definitions.json", "{\"entries\":[{\"id\":\"ge:keen\",\"weight\":9}]}");
        write(root, "high", "aaa/trait_definitions.json", "{not json");
        write(root, "high", "zzz/trait_definitions.json", "{\"entries\":{\"id\":\"ge:obj\"}}");

        TraitCatalog catalog = TraitCatalog.create();
        catalog.reloadFromManager(packs(root, "low", "high"));

        assertEquals(List.of(
                new TraitDefinition(id("ge:keen"), 9, 1.0, "any", 0, 0, 0),
                new TraitDefinition(id("ge:dull"), 1, 1.0, "any", 0, 0, 0),
                new TraitDefinition(id("ge:last"), 1, 1.0, "mining", 0, 0, -1)), catalog.entries());
    }

    /**
     * A set needs item members or a non-blank memberTag, plus at least one valid threshold.
     * ge:blank has only a blank tag and a number member, ge:nothr has no thresholds, ge:badthr has
     * a text bonus, and ge:frac has fractional pieces, so all four are dropped. Non-id members are
     * ignored. The high pack's ge:iron replaces the low one in place, leaving a tag and no member
     * items.
     */
    @Test
    void setsMergeTiersByPieceCountAndSkipEntriesWithoutMembersOrThresholds() throws Exception {
        write(root, "low", "gearevolution/set_definitions.json", """
                {"entries":[{"id":"ge:iron","members":["minecraft:iron_helmet"],"thresholds":[{"pieces":2,"armorBonus":1}]},
                 {"id":"ge:blank","memberTag":"  ","members":[7]},
                 {"id":"ge:nothr","members":["minecraft:iron_helmet"]},
                 {"id":"ge:badthr","memberTag":"ge:t","thresholds":[{"pieces":2,"armorBonus":"x"}]},
                 {"id":"ge:frac","memberTag":"ge:t","thresholds":[{"pieces":2.5}]},
                 {"id":"ge:gold","members":["minecraft:golden_helmet",5],"thresholds":[{"pieces":0,"armorBonus":1},
                  {"pieces":1,"maxHealthBonus":2},{"pieces":3,"attackDamageBonus":1.5},{"pieces":4}]}]}""");
        write(root, "high", "gearevolution/set_definitions.json",
                "{\"entries\":[{\"id\":\"ge:iron\",\"memberTag\":\"ge:iron\",\"thresholds\":[{\"pieces\":3,\"armorBonus\":3}]}]}");
        write(root, "high", "other/set_definitions.json", "{\"sets\":[]}");
        SetCatalog catalog = SetCatalog.create();
        catalog.reloadFromManager(packs(root, "low", "high"));

        assertEquals(List.of(id("ge:iron"), id("ge:gold")), catalog.sets().stream().map(SetDefinition::id).toList());
        assertTrue(catalog.get(id("ge:iron")).orElseThrow().memberItems().isEmpty(), "the high pack's row replaced it");
        SetDefinition gold = catalog.get(id("ge:gold")).orElseThrow();
        assertEquals(List.of(id("minecraft:golden_helmet")), gold.memberItems());
        assertEquals(List.of(new SetBonusTier(1, 0, 0, 0, 2), new SetBonusTier(3, 0, 1.5, 0, 0), new SetBonusTier(4, 0, 0, 0, 0)),
                gold.thresholds(), "pieces 0 becomes 1 and the later tier for 1 wins");
        // Each non-zero bonus of each tier gets a modifier id shaped
        // gearevolution:setbonus_<kind>/<namespace>/<path>/p<pieces>, listed in set order. The
        // all-zero tier 4 yields none, and ge:iron shows only its high-pack tier.
        assertEquals(List.of("gearevolution:setbonus_armor/ge/iron/p3", "gearevolution:setbonus_hp/ge/gold/p1",
                "gearevolution:setbonus_atk/ge/gold/p3"),
                catalog.knownModifiers().stream().map(k -> k.modifierId().toString()).toList());
    }

    /**
     * Gates keep file order, and the high pack's iron_sword gate replaces the low one in its slot.
     * Rule types are trimmed and lower-cased. A kill amount below 0 clamps to 0. For chunkRadius,
     * 0 becomes 1, a missing value means 10, and 100 is capped at 64. An unknown type is kept
     * under its lower-cased id. A gate without nextItem is dropped, but a gate with no rules key,
     * or with a rule missing a required field, holds a single Invalid rule so that it stays
     * blocked.
     */
    @Test
    void milestoneGatesParseRulesClampValuesAndKeepBrokenGatesBlocked() throws Exception {
        write(root, "low", "gearevolution/milestone_gates.json", """
                {"gates":[
                 {"nextItem":"minecraft:iron_sword","rules":[]},
                 {"nextItem":"m:clamp","rules":[{"type":" KILL_COUNT ","amount":-5},
                  {"type":"near_structure","structureTag":"ge:s","chunkRadius":0},{"type":"near_structure","structureTag":"ge:s"},
                  {"type":"near_structure","structureTag":"ge:s","chunkRadius":100},{"type":"Ge_Custom","foo":1}]},
                 {"nextItem":"minecraft:diamond_sword","rules":[{"type":"dimension","dimension":"minecraft:the_nether"}]},
                 {"nextItem":"minecraft:diamond_sword","sourceItem":"minecraft:iron_sword","rules":[{"type":"y_below"}]},
                 {"sourceItem":"minecraft:stone_sword","rules":[]},
                 {"nextItem":"minecraft:netherite_sword"}]}""");
        write(root, "high", "gearevolution/milestone_gates.json",
                "{\"gates\":[{\"nextItem\":\"minecraft:iron_sword\",\"rules\":[{\"type\":\"biome\",\"biome\":\"minecraft:desert\"}]}]}");
        write(root, "high", "other/milestone_gates.json", "{\"entries\":[]}");

        MilestoneCatalog catalog = MilestoneCatalog.create();
        catalog.reloadFromManager(packs(root, "low", "high"));
        List<MilestoneGate> gates = catalog.gates();
        assertEquals(5, gates.size());
        assertEquals(List.of(new MilestoneRule.Biome(id("minecraft:desert"))), gates.get(0).rules());
        assertEquals(List.of(new MilestoneRule.KillCount(0), new MilestoneRule.NearStructureTag(id("ge:s"), 1),
                new MilestoneRule.NearStructureTag(id("ge:s"), 10), new MilestoneRule.NearStructureTag(id("ge:s"), 64)),
                gates.get(1).rules().subList(0, 4));
        assertEquals("ge_custom", gates.get(1).rules().get(4).typeId());
        List<MilestoneRule> invalid = List.of(new MilestoneRule.Invalid());
        assertEquals(new MilestoneGate(id("minecraft:netherite_sword"), Optional.empty(), invalid), gates.get(4));
        // The source-specific gate wins over the wildcard listed before it; other sources get the wildcard.
        assertEquals(invalid, catalog.findGate(id("minecraft:iron_sword"), id("minecraft:diamond_sword")).orElseThrow().rules());
        assertEquals(gates.get(2), catalog.findGate(id("minecraft:stone_sword"), id("minecraft:diamond_sword")).orElseThrow());
        // No gate targets golden_sword, so the lookup finds nothing.
        assertTrue(catalog.findGate(id("minecraft:iron_sword"), id("minecraft:golden_sword")).isEmpty());
    }

    /**
     * Each row needs an item tag or a real family; ge:c (family none) and ge:d (unknown family)
     * have no tag and are dropped. Rows with an unknown condition (ge:e), an infinite multiplier
     * (ge:f) or no source (ge:g) are dropped too. Source names are trimmed and case-insensitive,
     * and condition types are case-insensitive. Multipliers are clamped to the range 0.05 to 10,
     * so 25 becomes 10 and 0 becomes 0.05. The high pack's ge:h replaces the low one whole in its
     * slot, changing its source, family and multiplier and losing its tag.
     */
    @Test
    void contextEpRowsNeedAFilterClampTheMultiplierAndDropBadConditions() throws Exception {
        write(root, "low", "gearevolution/context_ep_modifiers.json", """
                {"entries":[
                 {"id":"ge:a","source":" KILL ","itemTag":"ge:swords","multiplier":25,
                  "conditions":[{"type":"night"},{"type":"Y_BELOW","value":0}]},
                 {"id":"ge:b","source":"minign","family":"tool","multiplier":0},
                 {"id":"ge:c","source":"kill","family":"none"},
                 {"id":"ge:d","source":"kill","family":"wizard"},
                 {"id":"ge:e","source":"kill","itemTag":"ge:t","conditions":[{"type":"full_moon"}]},
                 {"id":"ge:f","source":"kill","itemTag":"ge:t","multiplier":1e999},
                 {"id":"ge:g","itemTag":"ge:t"},
                 {"id":"ge:h","source":"mining","itemTag":"ge:t"}]}""");
        write(root, "high", "gearevolution/context_ep_modifiers.json",
                "{\"entries\":[{\"id\":\"ge:h\",\"source\":\"kill\",\"family\":\"armor\",\"multiplier\":2}]}");
        write(root, "high", "other/context_ep_modifiers.json", "{\"rows\":[]}");

        ContextEpModifierCatalog catalog = ContextEpModifierCatalog.create();
        catalog.reloadFromManager(packs(root, "low", "high"));

        List<EpModifierEntry> rows = catalog.entries();
        assertEquals(List.of(id("ge:a"), id("ge:b"), id("ge:h")), rows.stream().map(EpModifierEntry::id).toList());
        assertEquals(ContextEpSource.KILL, rows.get(0).source());
        assertEquals(10.0, rows.get(0).multiplier());
        assertEquals(List.of(new EpContextCondition.Night(), new EpContextCondition.YBelow(0)), rows.get(0).conditions());
        assertEquals(ContextEpSource.MINING, rows.get(1).source());
        assertEquals(Optional.of(GearEvolutionFamily.TOOL), rows.get(1).family());
        assertEquals(0.05, rows.get(1).multiplier());
        assertEquals(ContextEpSource.KILL, rows.get(2).source());
        assertEquals(Optional.of(GearEvolutionFamily.ARMOR), rows.get(2).family());
        assertTrue(rows.get(2).itemTag().isEmpty());
        assertEquals(2.0, rows.get(2).multiplier());
    }
}
