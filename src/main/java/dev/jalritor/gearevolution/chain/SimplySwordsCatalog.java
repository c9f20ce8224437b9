package dev.jalritor.gearevolution.chain;

import java.util.List;

/**
 * Simply Swords material weapon stems, unique weapons and the EP steps of the material chain.
 */
public final class SimplySwordsCatalog {
    private SimplySwordsCatalog() {}

    /** Material weapons are "<material>_<stem>", e.g. "iron_longsword" or "runic_katana". */
    public static final List<String> STEMS = List.of(
            "longsword", "twinblade", "rapier", "katana", "sai", "spear", "glaive", "warglaive",
            "cutlass", "claymore", "greataxe", "greathammer", "chakram", "scythe", "halberd");

    /** Unique weapons have no material step and are terminal. */
    public static final List<String> UNIQUES = List.of(
            "watcher_claymore", "brimstone_claymore", "watching_warglaive", "toxic_longsword",
            "storms_edge", "stormbringer", "sword_on_a_stick", "bramblethorn", "magic_estoc",
            "mjolnir", "emberblade", "hearthflame", "twisted_blade", "twilight", "soulkeeper",
            "soulstealer", "soulrender", "soulpyre", "frostfall", "molten_edge", "livyatan",
            "icewhisper", "arcanethyst", "thunderbrand", "slumbering_lichblade", "waking_lichblade",
            "awakened_lichblade", "shadowsting", "harbinger", "sunfire", "dormant_relic",
            "tainted_relic", "righteous_relic", "decaying_relic", "whisperwind", "emberlash",
            "waxweaver", "hiveheart", "stars_edge", "wickpiercer", "dreadtide", "tempest",
            "flamewind", "ribboncleaver", "magiscythe", "enigma", "magispear", "magiblade",
            "caelestis", "wraithfang", "chompolotl");

    /**
     * Step i turns MATERIAL_FROM[i] into MATERIAL_TO[i] at MATERIAL_STEP_BASE_MAX_EP[i]; the runic
     * variant is terminal at 17500.
     */
    public static final String[] MATERIAL_FROM = {"iron", "gold", "diamond", "netherite"};
    public static final String[] MATERIAL_TO = {"gold", "diamond", "netherite", "runic"};
    public static final int[] MATERIAL_STEP_BASE_MAX_EP = {2600, 4800, 7000, 13500};
}
