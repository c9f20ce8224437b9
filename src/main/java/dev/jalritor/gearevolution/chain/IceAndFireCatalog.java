/*
 * Holds Ice and Fire item name parts and EP thresholds as constants, and builds ids in the
 * iceandfire namespace; it has no state and no logic beyond id.
 */
package dev.jalritor.gearevolution.chain;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * Ice and Fire: item name parts and EP thresholds.
 */
public final class IceAndFireCatalog {
    private IceAndFireCatalog() {}

    private static final String NS = "iceandfire";

    /**
     * Prefixes the given path with the iceandfire namespace, e.g. gorgon_head becomes
     * iceandfire:gorgon_head.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(NS, path);
    }

    public static final List<String> TOOL_KINDS = List.of("sword", "shovel", "pickaxe", "axe", "hoe");

    public static final List<String> ARMOR_SLOTS =
            List.of("helmet", "chestplate", "leggings", "boots");

    public static final List<String> DRAGON_ELEMENTS = List.of("fire", "ice", "lightning");

    /**
     * Three colour groups of four, the same count as the three entries of DRAGON_ELEMENTS.
     */
    public static final List<List<String>> DRAGON_SCALE_COLORS = List.of(
            List.of("red", "green", "bronze", "gray"),
            List.of("blue", "white", "sapphire", "silver"),
            List.of("electric", "amethyst", "copper", "black"));

    public static final int DRAGON_SCALE_TO_DRAGONSTEEL_EP = 14800;

    /**
     * Four ascending thresholds from 1300 to 17500; the last equals
     * SengokuGearCatalog.NAMED_WEAPON_FINAL_EP.
     */
    public static final int[] IAF_TOOL_EP = {1300, 2600, 7000, 17500};

    public static final int IAF_DRAGONBONE_TO_BLOODIED_FIRE = 7000;

    public static final int IAF_BLOODIED_TO_STEEL_SWORD = 13500;

    /**
     * Seven ascending thresholds; 14800 equals DRAGON_SCALE_TO_DRAGONSTEEL_EP and 19500 equals
     * SengokuGearCatalog.DAIMYO_FINAL_EP.
     */
    public static final int[] IAF_ARMOR_EP = {550, 1400, 3200, 5600, 8800, 14800, 19500};

    public static final int UNIQUE_EP = 16500;

    public static final int DRAGONBONE_BOW_MAX_EP = 16000;

    /**
     * Bare paths without a namespace.
     */
    public static final List<String> UNIQUES_MELEE_SCALED = List.of(
            "dread_sword", "dread_knight_sword", "lich_staff", "dread_queen_sword",
            "dread_queen_staff", "fishing_spear", "hippogryph_sword", "gorgon_head",
            "pixie_wand", "cyclops_eye", "siren_flute", "hippocampus_slapper",
            "deathworm_gauntlet_yellow", "deathworm_gauntlet_white", "deathworm_gauntlet_red",
            "cockatrice_scepter", "stymphalian_feather_bundle", "stymphalian_bird_dagger",
            "amphithere_macuahuitl", "tide_trident", "ghost_sword");

    /**
     * Bare paths like the other lists; pass them through id to get a full item id.
     */
    public static final List<String> HEAD_ACCESSORIES = List.of("blindfold", "earplugs");
}
