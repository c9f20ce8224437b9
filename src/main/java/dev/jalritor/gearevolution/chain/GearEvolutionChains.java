/*
 * Builds a fixed table of gear evolution steps once, when the class loads. buildAll appends one
 * BuiltinGearChain per source item, through the add helpers or the constructor directly, covering
 * vanilla, tensura, sengoku, backpack, simplyswords and iceandfire items, then freezes the result
 * with List.copyOf. Each entry links a source item to an EP value, a per-hit gain, a scaling kind,
 * optional engravings and a next item; a null next item ends the chain. The static fields then
 * derive an id-keyed lookup map and a set of iceandfire paths from that list, and the public
 * methods only read these three frozen collections. Several loops read catalog arrays or lists in
 * step with local arrays, so these must stay aligned in length and order.
 */
package dev.jalritor.gearevolution.chain;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Builtin evolution chains for vanilla and supported mod gear, indexed by item id.
 */
public final class GearEvolutionChains {

    /**
     * Must stay declared before BY_ITEM and ICE_AND_FIRE_PATHS. Static fields initialise in
     * textual order and both of those read ALL, so moving this below them would pass null and fail
     * class loading.
     */
    private static final List<BuiltinGearChain> ALL = buildAll();
    /**
     * Keyed by each chain's source item. If two entries ever share an item id, the later one in
     * ALL is the one found here, while ALL still holds both.
     */
    private static final Map<ResourceLocation, BuiltinGearChain> BY_ITEM = index(ALL);
    /** Non-namespaced paths of the builtin iceandfire.* evolution pieces. */
    private static final Set<String> ICE_AND_FIRE_PATHS = indexIceAndFirePaths(ALL);

    /**
     * Holds only static data, so it is never instantiated.
     */
    private GearEvolutionChains() {
    }

    public static List<BuiltinGearChain> all() {
        // Returned as is; the list was made with List.copyOf, so callers cannot modify it.
        return ALL;
    }

    public static Map<ResourceLocation, BuiltinGearChain> byItem() {
        // The map comes from Map.copyOf, so it is unmodifiable and its iteration order is
        // unspecified rather than the build order of ALL.
        return BY_ITEM;
    }

    public static BuiltinGearChain builtinFor(ResourceLocation item) {
        // Returns null when no entry has this item as its source. A null argument throws
        // NullPointerException, as maps from Map.copyOf reject null lookups.
        return BY_ITEM.get(item);
    }

    /** True if {@code path} is a builtin iceandfire.* evolution piece. */
    public static boolean isIceAndFireBuiltinPath(String path) {
        // Compares the bare path, so dragonbone_bow matches the builtin iceandfire:dragonbone_bow
        // entry. A null path throws, since sets from Set.copyOf reject null queries.
        return ICE_AND_FIRE_PATHS.contains(path);
    }

    private static Set<String> indexIceAndFirePaths(List<BuiltinGearChain> chains) {
        Set<String> paths = new HashSet<>();
        for (BuiltinGearChain c : chains) {
            ResourceLocation id = c.item();
            // Only entries whose source item is in the iceandfire namespace count. An evolution
            // target is included only if it also appears as a source of its own entry.
            if ("iceandfire".equals(id.getNamespace())) {
                paths.add(id.getPath());
            }
        }
        // The HashSet already drops repeated paths; copying makes the result unmodifiable.
        return Set.copyOf(paths);
    }

    private static Map<ResourceLocation, BuiltinGearChain> index(List<BuiltinGearChain> list) {
        // Insertion follows the list order, so on a duplicate key put replaces the earlier chain
        // with the later one before the copy is made.
        Map<ResourceLocation, BuiltinGearChain> map = new LinkedHashMap<>();
        for (BuiltinGearChain c : list) {
            map.put(c.item(), c);
        }
        return Map.copyOf(map);
    }

    private static ResourceLocation mc(String path) {
        // parse reads the namespace from the joined string, so a path with characters invalid for
        // a resource location throws here during class loading.
        return ResourceLocation.parse("minecraft:" + path);
    }

    private static ResourceLocation tr(String path) {
        return ResourceLocation.parse("tensura:" + path);
    }

    private static ResourceLocation sb(String path) {
        // Unlike mc and tr, this helper and the ones below pass the namespace separately instead
        // of parsing a joined string; both give the same id for valid input.
        return ResourceLocation.fromNamespaceAndPath("sophisticatedbackpacks", path);
    }

    private static ResourceLocation tno(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_tno", path);
    }

    private static ResourceLocation tb(String path) {
        return ResourceLocation.fromNamespaceAndPath("travelersbackpack", path);
    }

    /** simplyswords.* ids. */
    private static ResourceLocation ss(String path) {
        return ResourceLocation.fromNamespaceAndPath("simplyswords", path);
    }

    private static ResourceLocation iaf(String path) {
        return ResourceLocation.fromNamespaceAndPath("iceandfire", path);
    }

    private static void add(List<BuiltinGearChain> out, ResourceLocation item, int baseMaxEP,
                            ResourceLocation evolution, StatScalingKind scaling, double epGainPerHit,
                            Map<ResourceLocation, Integer> engravings) {
        // Every builtin entry made through add passes 0 in the second position; the other
        // overloads all funnel into this one.
        out.add(new BuiltinGearChain(item, 0, baseMaxEP, epGainPerHit, evolution, scaling, engravings));
    }

    private static void add(List<BuiltinGearChain> out, ResourceLocation item, int baseMaxEP,
                            ResourceLocation evolution, StatScalingKind scaling, double epGainPerHit) {
        // Defaults to no engravings, as an empty immutable map.
        add(out, item, baseMaxEP, evolution, scaling, epGainPerHit, Map.of());
    }

    private static void add(List<BuiltinGearChain> out, ResourceLocation item, int baseMaxEP,
                            ResourceLocation evolution, StatScalingKind scaling,
                            Map<ResourceLocation, Integer> engravings) {
        // Defaults to a gain per hit of 0.003 when only engravings are given.
        add(out, item, baseMaxEP, evolution, scaling, 0.003D, engravings);
    }

    private static void add(List<BuiltinGearChain> out, ResourceLocation item, int baseMaxEP,
                            ResourceLocation evolution, StatScalingKind scaling) {
        // The shortest form, used by most entries. Tracing add(out, item, 550, next, sc) gives
        // gain 0.003, then engravings Map.of(), which yields the same entry as the seven-argument
        // call with those values.
        add(out, item, baseMaxEP, evolution, scaling, 0.003D);
    }

    private static List<BuiltinGearChain> buildAll() {
        // Entries are appended in a fixed order. That order is what all() exposes, and it decides
        // which entry wins in BY_ITEM on a repeated id.
        List<BuiltinGearChain> out = new ArrayList<>();

        // tensura:holy_coat engraving for the silver → mithril steps.
        Map<ResourceLocation, Integer> HOLY_COAT_1 = Map.of(tr("holy_coat"), 1);

        // ── minecraft armor (leather → chainmail → iron → diamond → netherite → tensura low magisteel) ──
        String[] armorSlots = {"helmet", "chestplate", "leggings", "boots"};
        // Parallel to armorSlots: index s pairs slot and scaling kind, e.g. s = 2 gives leggings
        // with ARMOR_LEGS. The daimyo loop below reuses it.
        StatScalingKind[] armorScale = {
            StatScalingKind.ARMOR_HEAD, StatScalingKind.ARMOR_CHEST,
            StatScalingKind.ARMOR_LEGS, StatScalingKind.ARMOR_FEET
        };
        // EP for the leather, chainmail, iron and diamond steps, in that order; the netherite step
        // uses mcArmorLastToTensura instead.
        int[] armorEp = {550, 1350, 3200, 7800};
        int mcArmorLastToTensura = 17500;
        for (int s = 0; s < armorSlots.length; s++) {
            String sl = armorSlots[s];
            StatScalingKind sc = armorScale[s];
            add(out, mc("leather_" + sl), armorEp[0], mc("chainmail_" + sl), sc);
            add(out, mc("chainmail_" + sl), armorEp[1], mc("iron_" + sl), sc);
            add(out, mc("iron_" + sl), armorEp[2], mc("diamond_" + sl), sc);
            add(out, mc("diamond_" + sl), armorEp[3], mc("netherite_" + sl), sc);
            // Trace for s = 3: minecraft:netherite_boots needs 17500 and evolves into
            // tensura:low_magisteel_boots with ARMOR_FEET scaling. Each slot yields seven entries,
            // 28 in all.
            add(out, mc("netherite_" + sl), mcArmorLastToTensura, tr("low_magisteel_" + sl), sc);
            // golden armor branches into tensura silver.
            add(out, mc("golden_" + sl), 500, tr("silver_" + sl), sc);
            // Tensura silver → mithril carries the holy-coat engraving.
            add(out, tr("silver_" + sl), 3800, tr("mithril_" + sl), sc, HOLY_COAT_1);
        }

        // ── tensura silver → mithril weapons (every family) ──
        String[] families = {"great_sword", "katana", "kodachi", "long_sword", "odachi",
            "scythe", "short_sword", "sickle", "spear", "tachi"};
        int silverToMithril = 3800;
        // Sword and axe are listed apart from families, but they get the same 3800 EP, melee
        // scaling and one holy_coat engraving.
        add(out, tr("silver_sword"), silverToMithril, tr("mithril_sword"), StatScalingKind.MELEE_WEAPON, HOLY_COAT_1);
        add(out, tr("silver_axe"), silverToMithril, tr("mithril_axe"), StatScalingKind.MELEE_WEAPON, HOLY_COAT_1);
        for (String fam : families) {
            add(out, tr("silver_" + fam), silverToMithril, tr("mithril_" + fam), StatScalingKind.MELEE_WEAPON, HOLY_COAT_1);
        }

        // ── minecraft vanilla weapons + tools, tensura melee families ──
        String[] melee = {"sword", "axe"};
        // wEp, wFrom and wTo are parallel: step i turns wFrom[i] into wTo[i] at wEp[i] EP, e.g. i
        // = 2 is iron into diamond at 2600.
        int[] wEp = {200, 500, 2600, 7000, 13500};
        String[] wFrom = {"wooden", "stone", "iron", "diamond", "netherite"};
        String[] wTo = {"stone", "iron", "diamond", "netherite", "low_magisteel"};
        for (String kind : melee) {
            // Only the first four steps stay inside one namespace. Index 4 crosses into the
            // tensura namespace, so it is added separately after the loop.
            for (int i = 0; i < 4; i++) {
                add(out, mc(wFrom[i] + "_" + kind), wEp[i], mc(wTo[i] + "_" + kind), StatScalingKind.MELEE_WEAPON);
            }
            // golden weapon evolves into diamond at the iron step's EP.
            add(out, mc("golden_" + kind), wEp[2], mc("diamond_" + kind), StatScalingKind.MELEE_WEAPON);
            // Uses wEp[4], 13500 EP, and sends netherite to the tensura low magisteel item of the
            // same kind.
            add(out, mc("netherite_" + kind), wEp[4], tr("low_magisteel_" + kind), StatScalingKind.MELEE_WEAPON);
        }
        String[] toolKinds = {"pickaxe", "shovel", "hoe"};
        for (String kind : toolKinds) {
            for (int i = 0; i < 4; i++) {
                // Tools share the weapon EP table but use NONE scaling and a 0.0 gain per hit,
                // where weapons use the 0.003 default.
                add(out, mc(wFrom[i] + "_" + kind), wEp[i], mc(wTo[i] + "_" + kind), StatScalingKind.NONE, 0.0D);
            }
            add(out, mc("golden_" + kind), wEp[2], mc("diamond_" + kind), StatScalingKind.NONE, 0.0D);
            add(out, mc("netherite_" + kind), wEp[4], tr("low_magisteel_" + kind), StatScalingKind.NONE, 0.0D);
        }
        for (String fam : families) {
            for (int i = 0; i < 4; i++) {
                // Follows the same material ladder as vanilla, but both ends are in the tensura
                // namespace, e.g. tensura:wooden_katana at 200 EP becomes tensura:stone_katana.
                add(out, tr(wFrom[i] + "_" + fam), wEp[i], tr(wTo[i] + "_" + fam), StatScalingKind.MELEE_WEAPON);
            }
            add(out, tr("golden_" + fam), wEp[2], tr("diamond_" + fam), StatScalingKind.MELEE_WEAPON);
            add(out, tr("netherite_" + fam), wEp[4], tr("low_magisteel_" + fam), StatScalingKind.MELEE_WEAPON);
        }

        // ── bows ──
        int bowMid = 3600;
        int bowTensuraLast = 12500;
        int bowTerminal = 16000;
        // The plain bow is the only vanilla entry in this group; the tensura bows after it step up
        // through bowMid and bowTensuraLast.
        add(out, mc("bow"), 700, tr("short_bow"), StatScalingKind.NONE);
        add(out, tr("short_bow"), bowMid, tr("long_bow"), StatScalingKind.NONE);
        add(out, tr("long_bow"), bowTensuraLast, tr("war_bow"), StatScalingKind.NONE);
        // A null next item makes war_bow terminal at 16000 EP.
        add(out, tr("war_bow"), bowTerminal, null, StatScalingKind.NONE);
        // The spider bow line reuses the tensura bow EP values, starting at 700.
        add(out, tr("short_spider_bow"), 700, tr("spider_bow"), StatScalingKind.NONE);
        add(out, tr("spider_bow"), bowMid, tr("long_spider_bow"), StatScalingKind.NONE);
        add(out, tr("long_spider_bow"), bowTensuraLast, tr("war_spider_bow"), StatScalingKind.NONE);

        // crossbow / trident evolve straight into tensura gear.
        int oneShot = 7200;
        add(out, mc("crossbow"), oneShot, tr("ant_crossbow"), StatScalingKind.NONE);
        // The trident skips tiers and lands on the tensura spear at the same 7200 EP as the
        // crossbow.
        add(out, mc("trident"), oneShot, tr("low_magisteel_spear"), StatScalingKind.NONE);

        // ── sengoku weapons: 6 kinds, vanilla material steps, netherite → tensura low magisteel ──
        String[] sengokuKinds = {"odachi", "yari", "naginata", "tanto", "tetsubo", "kanabo"};
        // Parallel to sengokuKinds by index: k = 1 (yari) and k = 2 (naginata) both end at
        // low_magisteel_spear, while tetsubo and kanabo both end at low_magisteel_great_sword.
        ResourceLocation[] sengokuNetTo = {
            tr("low_magisteel_odachi"), tr("low_magisteel_spear"), tr("low_magisteel_spear"),
            tr("low_magisteel_short_sword"), tr("low_magisteel_great_sword"), tr("low_magisteel_great_sword")
        };
        // Holds the same values as wEp. The target of step i is sFrom[i + 1], so i stays below 4
        // to keep i + 1 inside the five-element array.
        int[] sEp = {200, 500, 2600, 7000, 13500};
        String[] sFrom = {"wooden", "stone", "iron", "diamond", "netherite"};
        for (int k = 0; k < sengokuKinds.length; k++) {
            String kind = sengokuKinds[k];
            for (int i = 0; i < 4; i++) {
                String from = sFrom[i] + "_" + kind;
                String to = sFrom[i + 1] + "_" + kind;
                // Built with the six-argument constructor and an explicit 0.003 gain instead of
                // add, e.g. i = 3 turns sengoku:diamond_tanto into sengoku:netherite_tanto at 7000
                // EP.
                out.add(new BuiltinGearChain(ResourceLocation.parse("sengoku:" + from), 0, sEp[i], 0.003,
                    ResourceLocation.parse("sengoku:" + to), StatScalingKind.MELEE_WEAPON));
            }
            // Golden branches into diamond at sEp[2], 2600 EP, as in the vanilla weapons.
            out.add(new BuiltinGearChain(ResourceLocation.parse("sengoku:golden_" + kind), 0, sEp[2], 0.003,
                ResourceLocation.parse("sengoku:diamond_" + kind), StatScalingKind.MELEE_WEAPON));
            // netherite evolves into the matching tensura low magisteel weapon.
            out.add(new BuiltinGearChain(ResourceLocation.parse("sengoku:netherite_" + kind), 0, sEp[4], 0.003,
                sengokuNetTo[k], StatScalingKind.MELEE_WEAPON));
        }
        // named weapons evolve into their netherite form, which is terminal.
        for (String name : SengokuGearCatalog.NAMED_WEAPONS) {
            ResourceLocation from = ResourceLocation.fromNamespaceAndPath("sengoku", name);
            ResourceLocation to = ResourceLocation.fromNamespaceAndPath("sengoku", "netherite_" + name);
            // Each named weapon yields two entries: the base item evolves at
            // NAMED_WEAPON_UPGRADE_EP, and its netherite form ends the chain at
            // NAMED_WEAPON_FINAL_EP.
            add(out, from, SengokuGearCatalog.NAMED_WEAPON_UPGRADE_EP, to, StatScalingKind.MELEE_WEAPON);
            add(out, to, SengokuGearCatalog.NAMED_WEAPON_FINAL_EP, null, StatScalingKind.MELEE_WEAPON);
        }

        // ── sengoku daimyo armor: daimyo → netherite daimyo (terminal) ──
        for (int s = 0; s < SengokuGearCatalog.DAIMYO_PIECES.size(); s++) {
            String slot = SengokuGearCatalog.DAIMYO_PIECES.get(s);
            ResourceLocation from = ResourceLocation.fromNamespaceAndPath("sengoku", "daimyo_" + slot);
            ResourceLocation to = ResourceLocation.fromNamespaceAndPath("sengoku", "netherite_daimyo_" + slot);
            // armorScale is indexed by position in DAIMYO_PIECES, so that list must hold at most
            // four pieces, ordered head, chest, legs, feet, for the scaling to match the slot.
            add(out, from, SengokuGearCatalog.DAIMYO_UPGRADE_EP, to, armorScale[s]);
            add(out, to, SengokuGearCatalog.DAIMYO_FINAL_EP, null, armorScale[s]);
        }

        // ── bags: sophisticated backpacks tiers, then the tensura_tno backpack tiers ──
        int[] bagEp = {550, 1400, 3200, 7800, 16800, 19500};
        // bagEp lists the six sophisticated backpacks steps in order, from the plain backpack at
        // 550 to netherite at 19500; the travelers backpack loop below also reads this table.
        out.add(new BuiltinGearChain(sb("backpack"), 0, bagEp[0], 0.003, sb("copper_backpack"), StatScalingKind.NONE));
        out.add(new BuiltinGearChain(sb("copper_backpack"), 0, bagEp[1], 0.003, sb("iron_backpack"), StatScalingKind.NONE));
        out.add(new BuiltinGearChain(sb("iron_backpack"), 0, bagEp[2], 0.003, sb("gold_backpack"), StatScalingKind.NONE));
        out.add(new BuiltinGearChain(sb("gold_backpack"), 0, bagEp[3], 0.003, sb("diamond_backpack"), StatScalingKind.NONE));
        out.add(new BuiltinGearChain(sb("diamond_backpack"), 0, bagEp[4], 0.003, sb("netherite_backpack"), StatScalingKind.NONE));
        // The last sophisticated backpacks tier moves on into the tensura_tno namespace.
        out.add(new BuiltinGearChain(sb("netherite_backpack"), 0, bagEp[5], 0.003, tno("low_magisteel_backpack"), StatScalingKind.NONE));
        int[] tnoBagEp = {30000, 50000, 80000, 125000, 180000};
        out.add(new BuiltinGearChain(tno("low_magisteel_backpack"), 0, tnoBagEp[0], 0.003, tno("high_magisteel_backpack"), StatScalingKind.NONE));
        out.add(new BuiltinGearChain(tno("high_magisteel_backpack"), 0, tnoBagEp[1], 0.003, tno("pure_magisteel_backpack"), StatScalingKind.NONE));
        out.add(new BuiltinGearChain(tno("pure_magisteel_backpack"), 0, tnoBagEp[2], 0.003, tno("adamantite_backpack"), StatScalingKind.NONE));
        out.add(new BuiltinGearChain(tno("adamantite_backpack"), 0, tnoBagEp[3], 0.003, tno("hihiirokane_backpack"), StatScalingKind.NONE));
        // hihiirokane_backpack has a null next item, so the tno ladder ends here after five steps
        // running from 30000 to 180000 EP.
        out.add(new BuiltinGearChain(tno("hihiirokane_backpack"), 0, tnoBagEp[4], 0.003, null, StatScalingKind.NONE));

        // ── travelers backpack tiers: each tier takes its EP from the bag EP table via the catalog's
        //    per-tier index; the last tier is terminal. ──
        List<String> tbTiers = TravelersBackpackCatalog.TIER_ITEM_PATHS;
        int[] tbEpIdx = TravelersBackpackCatalog.BAG_EP_INDEX_PER_SOURCE_TIER;
        for (int i = 0; i < tbTiers.size(); i++) {
            String from = tbTiers.get(i);
            // tbEpIdx must have an entry for every tier, and each entry must lie in 0 to 5; e.g.
            // an index of 2 gives that tier 3200 EP.
            int maxEp = bagEp[tbEpIdx[i]];
            // Each tier points to the next path in the list. At the final index, i + 1 equals the
            // size, so that entry gets a null next item.
            ResourceLocation evo = (i + 1 < tbTiers.size()) ? tb(tbTiers.get(i + 1)) : null;
            out.add(new BuiltinGearChain(tb(from), 0, maxEp, 0.003, evo, StatScalingKind.NONE));
        }

        // ── simplyswords: per stem material steps, runic variant is terminal ──
        for (String stem : SimplySwordsCatalog.STEMS) {
            // MATERIAL_FROM sets the loop bound. MATERIAL_TO and MATERIAL_STEP_BASE_MAX_EP are
            // read at the same index and must be at least as long.
            for (int i = 0; i < SimplySwordsCatalog.MATERIAL_FROM.length; i++) {
                add(out, ss(SimplySwordsCatalog.MATERIAL_FROM[i] + "_" + stem), SimplySwordsCatalog.MATERIAL_STEP_BASE_MAX_EP[i],
                    ss(SimplySwordsCatalog.MATERIAL_TO[i] + "_" + stem), StatScalingKind.MELEE_WEAPON);
            }
            // The runic variant of each stem is a terminal entry at 17500 EP, added outside the
            // material loop.
            add(out, ss("runic_" + stem), 17500, null, StatScalingKind.MELEE_WEAPON);
        }
        // ── uniques: terminal ──
        for (String unique : SimplySwordsCatalog.UNIQUES) {
            add(out, ss(unique), 17500, null, StatScalingKind.MELEE_WEAPON);
        }
        // Appended last, so the iceandfire entries come after all others in ALL.
        addIceAndFireChains(out);

        // The copy rejects null entries and makes the list unmodifiable; evolution targets inside
        // an entry may still be null.
        return List.copyOf(out);
    }

    /**
     * Builtin evolution chains for iceandfire tools, weapons, armor, uniques and head accessories.
     */
    private static void addIceAndFireChains(List<BuiltinGearChain> out) {
        // Read at indices 0 to 3 below: 0 and 1 for copper and silver, 2 for dragonbone on
        // non-sword kinds, and 3 for the terminal dragonsteel items.
        int[] tEp = IceAndFireCatalog.IAF_TOOL_EP;
        for (String k : IceAndFireCatalog.TOOL_KINDS) {
            if ("sword".equals(k)) {
                // Swords take a separate path: dragonbone evolves into the fire-bloodied sword
                // using its own EP constants instead of tEp[2].
                add(out, iaf("copper_sword"), tEp[0], iaf("silver_sword"), StatScalingKind.MELEE_WEAPON);
                add(out, iaf("silver_sword"), tEp[1], iaf("dragonbone_sword"), StatScalingKind.MELEE_WEAPON);
                add(out, iaf("dragonbone_sword"), IceAndFireCatalog.IAF_DRAGONBONE_TO_BLOODIED_FIRE, iaf("dragonbone_sword_fire"), StatScalingKind.MELEE_WEAPON);
                add(out, iaf("dragonbone_sword_fire"), IceAndFireCatalog.IAF_BLOODIED_TO_STEEL_SWORD, iaf("dragonsteel_fire_sword"), StatScalingKind.MELEE_WEAPON);
                add(out, iaf("dragonsteel_fire_sword"), tEp[3], null, StatScalingKind.MELEE_WEAPON);
                // The ice and lightning bloodied swords get their own entries, each stepping into
                // its dragonsteel sword, but no entry in this list names them as a next item.
                add(out, iaf("dragonbone_sword_ice"), IceAndFireCatalog.IAF_BLOODIED_TO_STEEL_SWORD, iaf("dragonsteel_ice_sword"), StatScalingKind.MELEE_WEAPON);
                add(out, iaf("dragonsteel_ice_sword"), tEp[3], null, StatScalingKind.MELEE_WEAPON);
                add(out, iaf("dragonbone_sword_lightning"), IceAndFireCatalog.IAF_BLOODIED_TO_STEEL_SWORD, iaf("dragonsteel_lightning_sword"), StatScalingKind.MELEE_WEAPON);
                add(out, iaf("dragonsteel_lightning_sword"), tEp[3], null, StatScalingKind.MELEE_WEAPON);
            } else {
                StatScalingKind tS = StatScalingKind.NONE;
                // Non-sword kinds all use NONE scaling; only the axe keeps a 0.003 gain per hit,
                // and the rest get 0.0.
                double tGain = "axe".equals(k) ? 0.003D : 0.0D;
                add(out, iaf("copper_" + k), tEp[0], iaf("silver_" + k), tS, tGain);
                add(out, iaf("silver_" + k), tEp[1], iaf("dragonbone_" + k), tS, tGain);
                // Dragonbone of a non-sword kind always moves into the fire dragonsteel version;
                // the ice and lightning versions below are standalone terminal entries.
                add(out, iaf("dragonbone_" + k), tEp[2], iaf("dragonsteel_fire_" + k), tS, tGain);
                add(out, iaf("dragonsteel_fire_" + k), tEp[3], null, tS, tGain);
                add(out, iaf("dragonsteel_ice_" + k), tEp[3], null, tS, tGain);
                add(out, iaf("dragonsteel_lightning_" + k), tEp[3], null, tS, tGain);
            }
        }
        // dragonbone bow is terminal.
        add(out, iaf("dragonbone_bow"), IceAndFireCatalog.DRAGONBONE_BOW_MAX_EP, null, StatScalingKind.NONE, 0.0D);
        // Uses the same slot order as armorScale and is indexed by position in ARMOR_SLOTS, which
        // must therefore hold at most four slots in head, chest, legs, feet order.
        StatScalingKind[] iaArmorScale = {
            StatScalingKind.ARMOR_HEAD, StatScalingKind.ARMOR_CHEST,
            StatScalingKind.ARMOR_LEGS, StatScalingKind.ARMOR_FEET
        };
        // Needs at least seven values: indices 0 to 5 cover the six metal, sheep and deathworm
        // steps, and index 6 covers the three terminal dragonsteel pieces.
        int[] iafArmorEp = IceAndFireCatalog.IAF_ARMOR_EP;
        for (int s = 0; s < IceAndFireCatalog.ARMOR_SLOTS.size(); s++) {
            String sl = IceAndFireCatalog.ARMOR_SLOTS.get(s);
            StatScalingKind sc = iaArmorScale[s];
            add(out, iaf("armor_copper_metal_" + sl), iafArmorEp[0], iaf("armor_silver_metal_" + sl), sc);
            add(out, iaf("armor_silver_metal_" + sl), iafArmorEp[1], iaf("sheep_" + sl), sc);
            add(out, iaf("sheep_" + sl), iafArmorEp[2], iaf("deathworm_yellow_" + sl), sc);
            add(out, iaf("deathworm_yellow_" + sl), iafArmorEp[3], iaf("deathworm_white_" + sl), sc);
            add(out, iaf("deathworm_white_" + sl), iafArmorEp[4], iaf("deathworm_red_" + sl), sc);
            // The red deathworm piece ends the linear ladder by moving into the fire dragonsteel
            // piece of the same slot.
            add(out, iaf("deathworm_red_" + sl), iafArmorEp[5], iaf("dragonsteel_fire_" + sl), sc);
            add(out, iaf("dragonsteel_fire_" + sl), iafArmorEp[6], null, sc);
            add(out, iaf("dragonsteel_ice_" + sl), iafArmorEp[6], null, sc);
            add(out, iaf("dragonsteel_lightning_" + sl), iafArmorEp[6], null, sc);
            // dragon scale armor of each color evolves into the dragonsteel armor of its element.
            for (int e = 0; e < IceAndFireCatalog.DRAGON_ELEMENTS.size(); e++) {
                // DRAGON_ELEMENTS and DRAGON_SCALE_COLORS are read in step: the color list at
                // index e belongs to element e, so armor_C_slot becomes dragonsteel_E_slot for
                // every color C of element E.
                ResourceLocation to = iaf("dragonsteel_" + IceAndFireCatalog.DRAGON_ELEMENTS.get(e) + "_" + sl);
                for (String color : IceAndFireCatalog.DRAGON_SCALE_COLORS.get(e)) {
                    // All scale colors share DRAGON_SCALE_TO_DRAGONSTEEL_EP, whatever their
                    // element.
                    add(out, iaf("armor_" + color + "_" + sl), IceAndFireCatalog.DRAGON_SCALE_TO_DRAGONSTEEL_EP, to, sc);
                }
            }
        }
        for (String u : IceAndFireCatalog.UNIQUES_MELEE_SCALED) {
            // Uniques and head accessories share UNIQUE_EP, 16500 EP, and have no further step.
            add(out, iaf(u), IceAndFireCatalog.UNIQUE_EP, null, StatScalingKind.MELEE_WEAPON);
        }
        for (String h : IceAndFireCatalog.HEAD_ACCESSORIES) {
            // Head accessories get ARMOR_HEAD scaling, where the uniques above get MELEE_WEAPON.
            add(out, iaf(h), IceAndFireCatalog.UNIQUE_EP, null, StatScalingKind.ARMOR_HEAD);
        }
    }
}
