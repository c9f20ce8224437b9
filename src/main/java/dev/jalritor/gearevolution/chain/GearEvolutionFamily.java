/*
 * Maps an item id to the gear family it evolves within, testing the namespace first and then exact
 * paths, prefixes or suffixes of the path. Inside each namespace block the tests run in a fixed
 * order and the first match wins, so an earlier, narrower test shadows later, broader ones.
 * Sengoku, Simply Swords, Ice and Fire and Travelers Backpack ids are checked against their
 * catalogs. An id that matches nothing resolves to NONE, never null.
 */
package dev.jalritor.gearevolution.chain;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Gear families resolved from item ids.
 */
public enum GearEvolutionFamily {
    NONE,
    ARMOR,
    /** Golden armor and Tensura silver/mithril gear. */
    GOLD_SILVER_ARMOR_BRANCH,
    SWORD_AND_AXE,
    TOOL,
    /// Tensura melee lines (swords, spears, scythes, etc.) and Sengoku weapons.
    TENSURA_WEAPON_FAMILY,
    BOW,
    /// Tensura spider bow.
    SPIDER_BOW,
    CROSSBOW,
    TRIDENT_SPEAR,
    SOPHISTICATED_BACKPACK,
    TRAVELERS_BACKPACK,
    /// SimplySwords weapon tiers + unique SimplySwords weapons (non-remnant path).
    SIMPLY_SWORDS,
    /// Ice and Fire built-in chain members.
    ICE_AND_FIRE;

    /**
     * These Simply Swords paths are rejected before stem and unique matching, so they resolve to
     * NONE whatever the catalogs hold.
     */
    private static final java.util.Set<String> SIMPLY_SWORDS_EXCLUDED = java.util.Set.of(
            "runic_tablet", "runefused_gem", "netherfused_gem",
            "empowered_remnant", "contained_remnant", "tampered_remnant"
    );

    /**
     * Returns the first family whose test matches. A Tensura or Sengoku path that matches none of
     * its block's tests falls through the later namespace checks, which all fail, and ends at
     * NONE.
     */
    public static GearEvolutionFamily resolve(ResourceLocation id) {
        String ns = id.getNamespace();
        String p = id.getPath();
        if ("minecraft".equals(ns)) {
            // Golden armor is tested before plain armor, so minecraft:golden_helmet goes to the
            // gold/silver branch while minecraft:iron_helmet reaches ARMOR below.
            if (p.startsWith("golden_") && isArmorPiece(p)) {
                return GOLD_SILVER_ARMOR_BRANCH;
            }
            if (isArmorPiece(p) && !p.startsWith("golden_")) {
                return ARMOR;
            }
            if (p.endsWith("_sword") || p.endsWith("_axe")) {
                return SWORD_AND_AXE;
            }
            if (p.endsWith("_pickaxe") || p.endsWith("_shovel") || p.endsWith("_hoe")) {
                return TOOL;
            }
            if ("bow".equals(p)) {
                return BOW;
            }
            if ("crossbow".equals(p)) {
                return CROSSBOW;
            }
            if ("trident".equals(p)) {
                return TRIDENT_SPEAR;
            }
            return NONE;
        }
        if ("tensura".equals(ns)) {
            // Spider bows are caught before the generic _bow test, which also skips any path
            // containing spider.
            if (p.contains("spider_bow")) {
                return SPIDER_BOW;
            }
            if ("ant_crossbow".equals(p)) {
                return CROSSBOW;
            }
            if (p.endsWith("_bow") && !p.contains("spider")) {
                return BOW;
            }
            if (p.startsWith("low_magisteel_") && isArmorPiece(p)) {
                return ARMOR;
            }
            if ("low_magisteel_sword".equals(p) || "low_magisteel_axe".equals(p)) {
                return SWORD_AND_AXE;
            }
            // Named silver and mithril weapons are checked before the suffix test below; otherwise
            // silver_spear would match its _spear suffix and land in TENSURA_WEAPON_FAMILY.
            if ("silver_sword".equals(p) || "silver_axe".equals(p) || "silver_spear".equals(p)
                    || "mithril_sword".equals(p) || "mithril_axe".equals(p) || "mithril_spear".equals(p)) {
                return GOLD_SILVER_ARMOR_BRANCH;
            }
            if (isTensuraWeaponFamily(p)) {
                return TENSURA_WEAPON_FAMILY;
            }
            if (p.endsWith("_pickaxe") || p.endsWith("_shovel") || p.endsWith("_hoe")) {
                return TOOL;
            }
            if (p.endsWith("_axe")) {
                return SWORD_AND_AXE;
            }
            if (isArmorPiece(p) && (p.startsWith("silver_") || p.startsWith("mithril_"))) {
                return GOLD_SILVER_ARMOR_BRANCH;
            }
        }
        if ("sengoku".equals(ns)) {
            // Daimyo armor and named weapons match with or without a netherite_ prefix, so
            // netherite_daimyo_kabuto resolves to ARMOR.
            if (SengokuGearCatalog.isDaimyoArmor(p)) {
                return ARMOR;
            }
            if (SengokuGearCatalog.isNamedWeapon(p)) {
                return TENSURA_WEAPON_FAMILY;
            }
            // Other Sengoku weapons are recognised by their weapon-type suffix alone.
            if (p.endsWith("_odachi") || p.endsWith("_yari") || p.endsWith("_naginata")
                    || p.endsWith("_tanto") || p.endsWith("_tetsubo") || p.endsWith("_kanabo")) {
                return TENSURA_WEAPON_FAMILY;
            }
        }
        if ("sophisticatedbackpacks".equals(ns) && ("backpack".equals(p) || p.endsWith("_backpack"))) {
            return SOPHISTICATED_BACKPACK;
        }
        // Tensura TNO backpacks share the Sophisticated Backpacks family.
        if ("tensura_tno".equals(ns) && p.endsWith("_backpack")) {
            return SOPHISTICATED_BACKPACK;
        }
        if ("travelersbackpack".equals(ns) && TravelersBackpackCatalog.TIER_ITEM_PATHS.contains(p)) {
            return TRAVELERS_BACKPACK;
        }
        if ("simplyswords".equals(ns)) {
            if (SIMPLY_SWORDS_EXCLUDED.contains(p)) {
                return NONE;
            }
            // Each stem S matches only the five tiered forms iron_S, gold_S, diamond_S,
            // netherite_S and runic_S, not S by itself.
            for (String stem : SimplySwordsCatalog.STEMS) {
                if (p.equals("iron_" + stem) || p.equals("gold_" + stem) || p.equals("diamond_" + stem)
                        || p.equals("netherite_" + stem) || p.equals("runic_" + stem)) {
                    return SIMPLY_SWORDS;
                }
            }
            if (SimplySwordsCatalog.UNIQUES.contains(p)) {
                return SIMPLY_SWORDS;
            }
        }
        if ("iceandfire".equals(ns)) {
            return GearEvolutionChains.isIceAndFireBuiltinPath(p) ? ICE_AND_FIRE : NONE;
        }
        return NONE;
    }

    /**
     * True when the path ends in one of the four armor-slot suffixes, e.g. golden_boots.
     */
    private static boolean isArmorPiece(String path) {
        return path.endsWith("_helmet")
                || path.endsWith("_chestplate")
                || path.endsWith("_leggings")
                || path.endsWith("_boots");
    }

    /**
     * Each suffix must follow an underscore: iron_katana matches and a bare katana does not, while
     * silver_short_sword matches through short_sword.
     */
    private static boolean isTensuraWeaponFamily(String path) {
        String[] suf = {
                "great_sword", "katana", "kodachi", "long_sword", "odachi", "scythe",
                "short_sword", "sickle", "spear", "tachi"
        };
        for (String s : suf) {
            if (path.endsWith("_" + s)) {
                return true;
            }
        }
        return false;
    }
}
