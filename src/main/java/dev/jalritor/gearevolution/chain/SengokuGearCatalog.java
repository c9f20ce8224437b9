/*
 * Recognises Sengoku named weapons and Daimyo armor by path, treating a netherite_ prefix as the
 * same item, and holds their EP thresholds.
 */
package dev.jalritor.gearevolution.chain;

import java.util.List;

/**
 * Sengoku named weapons and Daimyo armor pieces with their EP thresholds.
 */
public final class SengokuGearCatalog {
    private SengokuGearCatalog() {}

    /** Each stem also matches its netherite_ variant. */
    public static final List<String> NAMED_WEAPONS = List.of(
            "blade_of_the_kensei",
            "kanabo_of_otakemaru",
            "naginata_of_the_nobushi",
            "odachi_of_the_shugodai",
            "splitting_axe_of_kintaro",
            "tanto_of_tamatori_hime",
            "tetsubo_of_the_hatamoto",
            "yari_of_the_taisho");

    /**
     * Slot names matched after the daimyo_ prefix, e.g. daimyo_do or netherite_daimyo_kusazuri.
     */
    public static final List<String> DAIMYO_PIECES = List.of("kabuto", "do", "haidate", "kusazuri");

    public static final int NAMED_WEAPON_UPGRADE_EP = 13500;
    public static final int NAMED_WEAPON_FINAL_EP = 17500;

    public static final int DAIMYO_UPGRADE_EP = 14800;
    public static final int DAIMYO_FINAL_EP = 19500;

    /**
     * Exact stem match after stripping netherite_, so netherite_yari_of_the_taisho matches.
     */
    public static boolean isNamedWeapon(String path) {
        return NAMED_WEAPONS.contains(basePath(path));
    }

    /**
     * Strips netherite_, then requires daimyo_ followed by an exact piece name; daimyo_helmet
     * fails because helmet is not listed.
     */
    public static boolean isDaimyoArmor(String path) {
        String base = basePath(path);
        return base.startsWith("daimyo_")
                && DAIMYO_PIECES.contains(base.substring("daimyo_".length()));
    }

    /**
     * Only splitting_axe_of_kintaro and netherite_splitting_axe_of_kintaro return true.
     */
    public static boolean isNamedAxe(String path) {
        return "splitting_axe_of_kintaro".equals(basePath(path));
    }

    /** Strips the netherite_ prefix so both variants map to the same stem. */
    private static String basePath(String path) {
        return path.startsWith("netherite_") ? path.substring("netherite_".length()) : path;
    }
}
