/*
 * Loads, edits and saves two JSON files in the Fabric config directory: one holding the shared
 * gameplay settings and one holding three tooltip flags. Loading resets the runtime settings. It
 * writes the file from those settings if the file is absent; otherwise it copies the runtime into
 * a Values object, overlays each key found in the file onto it (with range clamping), and pushes
 * the result back. The config screen instead overlays both files onto a Values copy without
 * touching the runtime. Saving rebuilds each file from the runtime-derived JSON, so the "_comment"
 * entries survive, then overwrites the value keys.
 */
package dev.jalritor.gearevolution.fabric.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.jalritor.gearevolution.GearEvolution;
import dev.jalritor.gearevolution.client.cloth.GearEvolutionClothUi;
import dev.jalritor.gearevolution.config.BalancePresets;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class FabricGearConfigLoader {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * Both names are resolved against whatever directory the caller passes, or against the Fabric
     * config directory for the public entry points.
     */
    private static final String COMMON_FILE = "gearevolution-common.json";
    private static final String CLIENT_FILE = "gearevolution-client.json";

    /**
     * Only static members; no instances are made.
     */
    private FabricGearConfigLoader() {
    }

    /**
     * Public entry point that resolves the common file in the Fabric config directory; the
     * overload below accepts any path.
     */
    public static void loadCommonAndApply() {
        loadCommonAndApply(FabricLoader.getInstance().getConfigDir().resolve(COMMON_FILE));
    }

    /**
     * Order matters: the runtime is reset first, so any key missing from the file ends at its
     * default rather than at the value from an earlier load. The snapshot is taken after that
     * reset, the file is overlaid onto it, and the snapshot is applied back. Only then is the
     * balance preset handled, so applyIfNeeded sees the preset name just stored.
     */
    static void loadCommonAndApply(Path path) {
        GearRuntimeConfig.resetToDefaults();
        try {
            // A missing file, or a path that is not a regular file, leads to writing one here and
            // returning. The runtime keeps the defaults it was just reset to.
            if (!Files.isRegularFile(path)) {
                // First run: write the defaults so users have a file to edit.
                Files.createDirectories(path.getParent());
                // The values written are the freshly reset ones, so the new file holds the
                // defaults.
                writeJson(path, buildCommonJsonFromRuntime());
                return;
            }
            try (BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                // Malformed JSON makes the parser throw; the outer catch then logs it and leaves
                // the defaults in place.
                JsonElement parsed = JsonParser.parseReader(reader);
                if (parsed.isJsonObject()) {
                    // The reset runtime values act as the fallback for every key the file omits or
                    // gets wrong.
                    GearEvolutionClothUi.Values values = GearEvolutionClothUi.Values.fromRuntime();
                    overlayCommon(parsed.getAsJsonObject(), values, path);
                    values.applyToRuntime();
                    BalancePresets.applyIfNeeded(GearRuntimeConfig.balancePreset);
                } else {
                    // A top-level array or primitive is skipped with a warning; the runtime stays
                    // at the defaults set above.
                    GearEvolution.LOGGER.warn("Ignored non-object Gear Evolution config {}", path);
                }
            }
        } catch (Exception e) {
            GearEvolution.LOGGER.error("Failed to load {}, using defaults", path, e);
            // Resets a second time because the failure may come after applyToRuntime or the preset
            // step has already changed the runtime. This undoes those partial changes.
            GearRuntimeConfig.resetToDefaults();
        }
    }

    /**
     * Public entry point for the client file in the Fabric config directory.
     */
    public static void loadClientAndApply() {
        loadClientAndApply(FabricLoader.getInstance().getConfigDir().resolve(CLIENT_FILE));
    }

    /**
     * Resets only the three tooltip flags, to true, false and false, and reads only those three
     * back. All other runtime fields are left exactly as the common load set them.
     */
    static void loadClientAndApply(Path path) {
        GearRuntimeConfig.enableNextEvolutionTooltip = true;
        GearRuntimeConfig.showTooltipBlockReason = false;
        GearRuntimeConfig.showTooltipBranchHint = false;
        try {
            if (!Files.isRegularFile(path)) {
                Files.createDirectories(path.getParent());
                // With no file present, the flags just set are written, so the new file holds
                // true, false and false.
                writeJson(path, buildClientJsonFromRuntime());
                return;
            }
            try (BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                JsonElement parsed = JsonParser.parseReader(reader);
                if (!parsed.isJsonObject()) {
                    GearEvolution.LOGGER.warn("Ignored non-object Gear Evolution config {}", path);
                    return;
                }
                // The whole runtime is snapshotted, but overlayClient touches only the tooltip
                // fields. Copying just those three back avoids re-applying every common setting
                // the way applyToRuntime would.
                GearEvolutionClothUi.Values values = GearEvolutionClothUi.Values.fromRuntime();
                overlayClient(parsed.getAsJsonObject(), values, path);
                GearRuntimeConfig.enableNextEvolutionTooltip = values.enableNextEvolutionTooltip;
                GearRuntimeConfig.showTooltipBlockReason = values.showTooltipBlockReason;
                GearRuntimeConfig.showTooltipBranchHint = values.showTooltipBranchHint;
            }
        } catch (Exception e) {
            // Any read or parse failure puts the three flags back to their hard-wired defaults.
            // This also covers a failure that happens after some of them were assigned.
            GearEvolution.LOGGER.error("Failed to load {}, using defaults for client options", path, e);
            GearRuntimeConfig.enableNextEvolutionTooltip = true;
            GearRuntimeConfig.showTooltipBlockReason = false;
            GearRuntimeConfig.showTooltipBranchHint = false;
        }
    }

    /**
     * Fills the config screen: it starts from the live runtime values and layers on whatever is
     * currently saved on disk. That way edits saved earlier but not yet applied at restart still
     * show.
     */
    public static GearEvolutionClothUi.Values loadValuesForScreen() {
        return loadValuesForScreen(FabricLoader.getInstance().getConfigDir(), GearEvolutionClothUi.Values.fromRuntime());
    }

    /**
     * The runtime is never changed here, only the given Values. A file that is missing or
     * unreadable leaves those fields as passed in. The common and client overlays set disjoint
     * fields, so their order does not change the result.
     */
    static GearEvolutionClothUi.Values loadValuesForScreen(Path configDir, GearEvolutionClothUi.Values values) {
        overlayFile(configDir.resolve(COMMON_FILE), values, FabricGearConfigLoader::overlayCommon);
        overlayFile(configDir.resolve(CLIENT_FILE), values, FabricGearConfigLoader::overlayClient);
        return values;
    }

    /**
     * Lets overlayFile accept either overlayCommon or overlayClient as a method reference with the
     * same three arguments.
     */
    @FunctionalInterface
    private interface ValuesOverlay {
        void apply(JsonObject o, GearEvolutionClothUi.Values values, Path sourcePath);
    }

    /**
     * Each key is read with the current field value as its fallback, so absent or invalid keys
     * leave a field unchanged. Numeric fields are then clamped, and so is the fallback itself. For
     * example, a file value of 250 for killEpMultiplier becomes 100, and -3 becomes 0.
     */
    static void overlayCommon(JsonObject o, GearEvolutionClothUi.Values values, Path sourcePath) {
        values.enableStatScaling = getBool(o, "enableStatScaling", values.enableStatScaling, sourcePath);
        // The range 0.0 to 10.0 lets a multiplier of 0 be accepted.
        values.statScalingMeleeAmountMultiplier = clamp(
            getDouble(o, "statScalingMeleeAmountMultiplier", values.statScalingMeleeAmountMultiplier, sourcePath),
            0.0, 10.0);
        values.statScalingArmorAmountMultiplier = clamp(
            getDouble(o, "statScalingArmorAmountMultiplier", values.statScalingArmorAmountMultiplier, sourcePath),
            0.0, 10.0);
        values.killEpMultiplier = clamp(getDouble(o, "killEpMultiplier", values.killEpMultiplier, sourcePath), 0.0, 100.0);
        values.miningEpMultiplier = clamp(getDouble(o, "miningEpMultiplier", values.miningEpMultiplier, sourcePath), 0.0, 100.0);
        // The JSON key is spelled "baseMiningEP" while the field is baseMiningEp; both writers
        // below use the same spelling, so the round trip matches.
        values.baseMiningEp = clamp(getDouble(o, "baseMiningEP", values.baseMiningEp, sourcePath), 0.0, 1000.0);
        values.enableAxeHarvestingEp = getBool(o, "enableAxeHarvestingEp", values.enableAxeHarvestingEp, sourcePath);
        // The lower bound is 0.1 here, not 0, so a file value of 0 or -1 is read as 0.1.
        values.thresholdMultiplier = clamp(getDouble(o, "thresholdMultiplier", values.thresholdMultiplier, sourcePath), 0.1, 10.0);
        values.enableArmorChains = getBool(o, "enableArmorChains", values.enableArmorChains, sourcePath);
        values.allowVanillaToTensuraEvolution = getBool(o, "allowVanillaToTensuraEvolution", values.allowVanillaToTensuraEvolution, sourcePath);
        values.enableGoldSilverArmorBranch = getBool(o, "enableGoldSilverArmorBranch", values.enableGoldSilverArmorBranch, sourcePath);
        values.enableSwordAndAxeChains = getBool(o, "enableSwordAndAxeChains", values.enableSwordAndAxeChains, sourcePath);
        values.enableToolChains = getBool(o, "enableToolChains", values.enableToolChains, sourcePath);
        values.enableTensuraWeaponFamilyChains = getBool(o, "enableTensuraWeaponFamilyChains", values.enableTensuraWeaponFamilyChains, sourcePath);
        values.enableBowChains = getBool(o, "enableBowChains", values.enableBowChains, sourcePath);
        values.enableSpiderBowChains = getBool(o, "enableSpiderBowChains", values.enableSpiderBowChains, sourcePath);
        values.enableCrossbowChain = getBool(o, "enableCrossbowChain", values.enableCrossbowChain, sourcePath);
        values.enableTridentSpearChain = getBool(o, "enableTridentSpearChain", values.enableTridentSpearChain, sourcePath);
        values.enableSophisticatedBackpackChains = getBool(o, "enableSophisticatedBackpackChains", values.enableSophisticatedBackpackChains, sourcePath);
        values.enableTravelersBackpackChains = getBool(o, "enableTravelersBackpackChains", values.enableTravelersBackpackChains, sourcePath);
        values.enableSimplySwordsChains = getBool(o, "enableSimplySwordsChains", values.enableSimplySwordsChains, sourcePath);
        values.enableIceAndFireChains = getBool(o, "enableIceAndFireChains", values.enableIceAndFireChains, sourcePath);
        values.enableDatapackChainExtensions = getBool(o, "enableDatapackChainExtensions", values.enableDatapackChainExtensions, sourcePath);
        values.enableBranchingEvolutions = getBool(o, "enableBranchingEvolutions", values.enableBranchingEvolutions, sourcePath);
        // Any string is accepted here with no check against a list of strategy names.
        values.branchingDefaultStrategy = getString(o, "branchingDefaultStrategy", values.branchingDefaultStrategy, sourcePath);
        values.branchingUseDeterministicSeed = getBool(o, "branchingUseDeterministicSeed", values.branchingUseDeterministicSeed, sourcePath);
        values.enableDebugLogging = getBool(o, "enableDebugLogging", values.enableDebugLogging, sourcePath);
        values.verboseInspectDefault = getBool(o, "verboseInspectDefault", values.verboseInspectDefault, sourcePath);
        values.enableTraits = getBool(o, "enableTraits", values.enableTraits, sourcePath);
        // getInt truncates a fractional JSON number, so 3.7 gives 3, and the clamp then keeps the
        // result in 1 to 16. A file value of 40 becomes 16.
        values.traitMaxTraits = clampInt(getInt(o, "traitMaxTraits", values.traitMaxTraits, sourcePath), 1, 16);
        values.traitRollChance = clamp(getDouble(o, "traitRollChance", values.traitRollChance, sourcePath), 0.0, 1.0);
        values.traitAllowReroll = getBool(o, "traitAllowReroll", values.traitAllowReroll, sourcePath);
        values.enableToolSpecializations = getBool(o, "enableToolSpecializations", values.enableToolSpecializations, sourcePath);
        // This integer is stored as read, with no range applied.
        values.toolSpecializationTierMaxEP = getInt(o, "toolSpecializationTierMaxEP", values.toolSpecializationTierMaxEP, sourcePath);
        values.enableSetBonuses = getBool(o, "enableSetBonuses", values.enableSetBonuses, sourcePath);
        // Limited to 1 through 4; 0 becomes 1 and 6 becomes 4.
        values.setsRequiredPieces = clampInt(getInt(o, "setsRequiredPieces", values.setsRequiredPieces, sourcePath), 1, 4);
        values.setsCrossFamilyPenalty = clamp(getDouble(o, "setsCrossFamilyPenalty", values.setsCrossFamilyPenalty, sourcePath), 0.0, 1.0);
        values.enableMilestones = getBool(o, "enableMilestones", values.enableMilestones, sourcePath);
        values.milestoneStrictMode = getBool(o, "milestoneStrictMode", values.milestoneStrictMode, sourcePath);
        // When the field is null, the fixed list of milestone types serves as the fallback, so an
        // absent key yields that list rather than null.
        values.milestoneAllowedTypes = getString(o, "milestoneAllowedTypes", values.milestoneAllowedTypes == null ? "kill_count,biome,dimension,y_below,y_above,block_break_count,inside_structure,near_structure" : values.milestoneAllowedTypes, sourcePath);
        values.enableContextEpModifiers = getBool(o, "enableContextEpModifiers", values.enableContextEpModifiers, sourcePath);
        // Clamped to 0 through 1000.
        values.contextEpMaxStackedMultiplier = clamp(getDouble(o, "contextEpMaxStackedMultiplier", values.contextEpMaxStackedMultiplier, sourcePath), 0.0, 1000.0);
        values.enableAwakening = getBool(o, "enableAwakening", values.enableAwakening, sourcePath);
        values.maxAwakenings = clampInt(getInt(o, "maxAwakenings", values.maxAwakenings, sourcePath), 0, 64);
        values.awakeningEpGainBonusPerLevel = clamp(getDouble(o, "awakeningEpGainBonusPerLevel", values.awakeningEpGainBonusPerLevel, sourcePath), 0.0, 1.0);
        // Unknown curve names fall back to linear.
        String aCurve = getString(o, "awakeningScalingCurve", values.awakeningScalingCurve, sourcePath);
        if (!aCurve.equalsIgnoreCase("linear") && !aCurve.equalsIgnoreCase("sqrt") && !aCurve.equalsIgnoreCase("diminishing")) {
            aCurve = "linear";
        }
        values.awakeningScalingCurve = aCurve.toLowerCase();
        values.awakeningMaxGainMultiplier = clamp(getDouble(o, "awakeningMaxGainMultiplier", values.awakeningMaxGainMultiplier, sourcePath), 0.0, 100.0);
        values.enableCorruptionMode = getBool(o, "enableCorruptionMode", values.enableCorruptionMode, sourcePath);
        values.corruptionBacklashChance = clamp(getDouble(o, "corruptionBacklashChance", values.corruptionBacklashChance, sourcePath), 0.0, 1.0);
        // Capped at 0.95, so a value of 1.0 in the file is stored as 0.95.
        values.corruptionEpLossFraction = clamp(getDouble(o, "corruptionEpLossFraction", values.corruptionEpLossFraction, sourcePath), 0.0, 0.95);
        // Limited to 20 through 6000 ticks, which is 1 to 300 seconds at the standard 20 ticks per
        // second.
        values.corruptionEffectDurationTicks = clampInt(getInt(o, "corruptionEffectDurationTicks", values.corruptionEffectDurationTicks, sourcePath), 20, 6000);
        // Unlike the other invalid values, an unrecognised preset name is logged with its text and
        // replaced by "custom" rather than by the previous value.
        String preset = getString(o, "balancePreset", values.balancePreset, sourcePath);
        if (!BalancePresets.isKnownPreset(preset)) {
            GearEvolution.LOGGER.warn("Unknown balancePreset '{}', using custom", preset);
            preset = "custom";
        }
        values.balancePreset = preset;
    }

    /**
     * Only the three tooltip fields are read; every other field in values is left as it is.
     */
    static void overlayClient(JsonObject o, GearEvolutionClothUi.Values values, Path sourcePath) {
        values.enableNextEvolutionTooltip = getBool(o, "enableNextEvolutionTooltip", values.enableNextEvolutionTooltip, sourcePath);
        values.showTooltipBlockReason = getBool(o, "showTooltipBlockReason", values.showTooltipBlockReason, sourcePath);
        values.showTooltipBranchHint = getBool(o, "showTooltipBranchHint", values.showTooltipBranchHint, sourcePath);
    }

    /**
     * An absent key returns the fallback silently, while an object, array or JSON null logs a
     * warning first. Gson reads a string primitive through Boolean.parseBoolean, so a quoted
     * "true" gives true and any other text, or a number, gives false.
     */
    private static boolean getBool(JsonObject o, String key, boolean def, Path sourcePath) {
        if (!o.has(key)) {
            return def;
        }
        if (!o.get(key).isJsonPrimitive()) {
            warnInvalidValue(sourcePath, key);
            return def;
        }
        try {
            return o.get(key).getAsBoolean();
        } catch (Exception e) {
            warnInvalidValue(sourcePath, key);
            return def;
        }
    }

    /**
     * Numeric strings are accepted, so "2.5" reads as 2.5, while "abc" throws inside the try and
     * returns the fallback. NaN and the infinities are rejected by the finiteness check, so clamp
     * never receives them.
     */
    private static double getDouble(JsonObject o, String key, double def, Path sourcePath) {
        if (!o.has(key)) {
            return def;
        }
        if (!o.get(key).isJsonPrimitive()) {
            warnInvalidValue(sourcePath, key);
            return def;
        }
        try {
            double value = o.get(key).getAsDouble();
            if (!Double.isFinite(value)) {
                warnInvalidValue(sourcePath, key);
                return def;
            }
            return value;
        } catch (Exception e) {
            warnInvalidValue(sourcePath, key);
            return def;
        }
    }

    /**
     * Numbers and booleans are turned into their text, so 5 becomes "5". A JSON null is not a
     * primitive, so it logs a warning and returns the fallback.
     */
    private static String getString(JsonObject o, String key, String def, Path sourcePath) {
        if (!o.has(key)) {
            return def;
        }
        if (!o.get(key).isJsonPrimitive()) {
            warnInvalidValue(sourcePath, key);
            return def;
        }
        try {
            return o.get(key).getAsString();
        } catch (Exception e) {
            warnInvalidValue(sourcePath, key);
            return def;
        }
    }

    /**
     * Raises v to min, then lowers it to max. With v = 12 in [0, 10], max(0, 12) is 12 and min(10,
     * 12) is 10. The bounds are expected to satisfy min <= max.
     */
    private static double clamp(double v, double min, double max) {
        return Math.min(max, Math.max(min, v));
    }

    /**
     * The same bounding as clamp, for int fields.
     */
    private static int clampInt(int v, int min, int max) {
        return Math.min(max, Math.max(min, v));
    }

    /**
     * A non-numeric string throws inside the try and returns the fallback with a warning. A
     * fractional number is truncated toward zero.
     */
    private static int getInt(JsonObject o, String key, int def, Path sourcePath) {
        if (!o.has(key)) {
            return def;
        }
        if (!o.get(key).isJsonPrimitive()) {
            warnInvalidValue(sourcePath, key);
            return def;
        }
        try {
            return o.get(key).getAsInt();
        } catch (Exception e) {
            warnInvalidValue(sourcePath, key);
            return def;
        }
    }

    /**
     * The message holds the key and the file, but not the rejected value.
     */
    private static void warnInvalidValue(Path sourcePath, String key) {
        GearEvolution.LOGGER.warn("Ignored invalid Gear Evolution config value '{}' in {}", key, sourcePath);
    }

    // Overlays values from an existing file, if any; read errors only log a warning.
    private static void overlayFile(Path path, GearEvolutionClothUi.Values values, ValuesOverlay overlay) {
        // A missing file is skipped without any log entry.
        if (!Files.isRegularFile(path)) {
            return;
        }
        try (BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            JsonElement parsed = JsonParser.parseReader(reader);
            if (!parsed.isJsonObject()) {
                GearEvolution.LOGGER.warn("Ignored non-object Gear Evolution config {}", path);
                return;
            }
            // The overlay assigns fields one by one. If it throws partway, the fields set before
            // the failure keep their new values, and the exception is only logged as a warning.
            overlay.apply(parsed.getAsJsonObject(), values, path);
        } catch (Exception e) {
            GearEvolution.LOGGER.warn("Could not read pending Gear Evolution config {}: {}", path, e.getMessage());
        }
    }

    /**
     * Reads every value straight from the runtime and interleaves "_comment" keys. overlayCommon
     * never reads those keys, so they have no effect on loading. JsonObject keeps insertion order,
     * so the file lists the keys in exactly this order.
     */
    public static JsonObject buildCommonJsonFromRuntime() {
        JsonObject o = new JsonObject();
        o.addProperty("_comment", "Gear Evolution Fabric common config (mirrors NeoForge server/common). Restart to apply.");
        o.addProperty("_comment_general", "EP pacing: killEpMultiplier, miningEpMultiplier, baseMiningEP, thresholdMultiplier, balancePreset. Within-tier stat bumps: enableStatScaling + statScalingMeleeAmountMultiplier / statScalingArmorAmountMultiplier.");
        o.addProperty("enableStatScaling", GearRuntimeConfig.enableStatScaling);
        o.addProperty("_comment_statScalingAmounts", "Milestone attack/armor amounts from bundled data; 1.0 = default. Re-equip tracked gear, mine once with a tracked tool, or rejoin after changing these values.");
        o.addProperty("statScalingMeleeAmountMultiplier", GearRuntimeConfig.statScalingMeleeAmountMultiplier);
        o.addProperty("statScalingArmorAmountMultiplier", GearRuntimeConfig.statScalingArmorAmountMultiplier);
        o.addProperty("killEpMultiplier", GearRuntimeConfig.killEpMultiplier);
        o.addProperty("miningEpMultiplier", GearRuntimeConfig.miningEpMultiplier);
        o.addProperty("baseMiningEP", GearRuntimeConfig.baseMiningEp);
        o.addProperty("enableAxeHarvestingEp", GearRuntimeConfig.enableAxeHarvestingEp);
        o.addProperty("thresholdMultiplier", GearRuntimeConfig.thresholdMultiplier);
        o.addProperty("enableArmorChains", GearRuntimeConfig.enableArmorChains);
        o.addProperty("enableGoldSilverArmorBranch", GearRuntimeConfig.enableGoldSilverArmorBranch);
        o.addProperty("allowVanillaToTensuraEvolution", GearRuntimeConfig.allowVanillaToTensuraEvolution);
        o.addProperty("enableSwordAndAxeChains", GearRuntimeConfig.enableSwordAndAxeChains);
        o.addProperty("enableToolChains", GearRuntimeConfig.enableToolChains);
        o.addProperty("enableTensuraWeaponFamilyChains", GearRuntimeConfig.enableTensuraWeaponFamilyChains);
        o.addProperty("enableBowChains", GearRuntimeConfig.enableBowChains);
        o.addProperty("enableSpiderBowChains", GearRuntimeConfig.enableSpiderBowChains);
        o.addProperty("enableCrossbowChain", GearRuntimeConfig.enableCrossbowChain);
        o.addProperty("enableTridentSpearChain", GearRuntimeConfig.enableTridentSpearChain);
        o.addProperty("enableSophisticatedBackpackChains", GearRuntimeConfig.enableSophisticatedBackpackChains);
        o.addProperty("enableTravelersBackpackChains", GearRuntimeConfig.enableTravelersBackpackChains);
        o.addProperty("enableSimplySwordsChains", GearRuntimeConfig.enableSimplySwordsChains);
        o.addProperty("enableIceAndFireChains", GearRuntimeConfig.enableIceAndFireChains);
        o.addProperty("enableDatapackChainExtensions", GearRuntimeConfig.enableDatapackChainExtensions);
        o.addProperty("enableBranchingEvolutions", GearRuntimeConfig.enableBranchingEvolutions);
        o.addProperty("branchingDefaultStrategy", GearRuntimeConfig.branchingDefaultStrategy);
        o.addProperty("branchingUseDeterministicSeed", GearRuntimeConfig.branchingUseDeterministicSeed);
        // The note sits just before balancePreset so that it appears beside it in the file.
        o.addProperty("_comment_balancePreset", "balancePreset: custom | vanilla_like | progression_heavy | fast_track — non-custom overrides kill/mining/base/threshold");
        o.addProperty("balancePreset", GearRuntimeConfig.balancePreset);
        o.addProperty("enableDebugLogging", GearRuntimeConfig.enableDebugLogging);
        o.addProperty("verboseInspectDefault", GearRuntimeConfig.verboseInspectDefault);
        o.addProperty("_comment_traits", "traits.* — evolution affix rolls (see data/gearevolution/trait_definitions.json)");
        o.addProperty("enableTraits", GearRuntimeConfig.enableTraits);
        o.addProperty("traitMaxTraits", GearRuntimeConfig.traitMaxTraits);
        o.addProperty("traitRollChance", GearRuntimeConfig.traitRollChance);
        o.addProperty("traitAllowReroll", GearRuntimeConfig.traitAllowReroll);
        o.addProperty("_comment_tools_specializations", "tools.* — tool specialization choice at tier (scopes trait eligibility)");
        o.addProperty("enableToolSpecializations", GearRuntimeConfig.enableToolSpecializations);
        o.addProperty("toolSpecializationTierMaxEP", GearRuntimeConfig.toolSpecializationTierMaxEP);
        o.addProperty("_comment_sets", "sets.* — loadout bonuses (see data/gearevolution/set_definitions.json); armor slots only");
        o.addProperty("enableSetBonuses", GearRuntimeConfig.enableSetBonuses);
        o.addProperty("setsRequiredPieces", GearRuntimeConfig.setsRequiredPieces);
        o.addProperty("setsCrossFamilyPenalty", GearRuntimeConfig.setsCrossFamilyPenalty);
        o.addProperty("_comment_milestones", "milestones — see data/gearevolution/milestone_gates.json; gates mining fallback evolution");
        o.addProperty("enableMilestones", GearRuntimeConfig.enableMilestones);
        o.addProperty("milestoneStrictMode", GearRuntimeConfig.milestoneStrictMode);
        // A null runtime value is replaced by the fixed type list, so the key is written as a
        // string and not as JSON null.
        o.addProperty("milestoneAllowedTypes", GearRuntimeConfig.milestoneAllowedTypes == null ? "kill_count,biome,dimension,y_below,y_above,block_break_count,inside_structure,near_structure" : GearRuntimeConfig.milestoneAllowedTypes);
        o.addProperty("_comment_epModifiers", "context_ep_modifiers.json — mining EP *= product; kills add EP_GAIN*(product-1) when product>1. maxStacked 0 = uncapped.");
        o.addProperty("enableContextEpModifiers", GearRuntimeConfig.enableContextEpModifiers);
        o.addProperty("contextEpMaxStackedMultiplier", GearRuntimeConfig.contextEpMaxStackedMultiplier);
        o.addProperty("_comment_awakening", "Within-tier prestige: /gearevolution awaken at max EP (see compat-guide)");
        o.addProperty("enableAwakening", GearRuntimeConfig.enableAwakening);
        o.addProperty("maxAwakenings", GearRuntimeConfig.maxAwakenings);
        o.addProperty("awakeningEpGainBonusPerLevel", GearRuntimeConfig.awakeningEpGainBonusPerLevel);
        o.addProperty("awakeningScalingCurve", GearRuntimeConfig.awakeningScalingCurve);
        o.addProperty("awakeningMaxGainMultiplier", GearRuntimeConfig.awakeningMaxGainMultiplier);
        o.addProperty("_comment_corruption", "Only when enableMilestones is false and milestone_gates would block — see compat-guide");
        o.addProperty("enableCorruptionMode", GearRuntimeConfig.enableCorruptionMode);
        o.addProperty("corruptionBacklashChance", GearRuntimeConfig.corruptionBacklashChance);
        o.addProperty("corruptionEpLossFraction", GearRuntimeConfig.corruptionEpLossFraction);
        o.addProperty("corruptionEffectDurationTicks", GearRuntimeConfig.corruptionEffectDurationTicks);
        return o;
    }

    /**
     * The client file holds a single comment and the three tooltip flags.
     */
    public static JsonObject buildClientJsonFromRuntime() {
        JsonObject o = new JsonObject();
        o.addProperty("_comment", "Gear Evolution Fabric client config. Restart to apply.");
        o.addProperty("enableNextEvolutionTooltip", GearRuntimeConfig.enableNextEvolutionTooltip);
        o.addProperty("showTooltipBlockReason", GearRuntimeConfig.showTooltipBlockReason);
        o.addProperty("showTooltipBranchHint", GearRuntimeConfig.showTooltipBranchHint);
        return o;
    }

    // Starts from the runtime JSON (keeps the _comment entries) and replaces values from the screen.
    public static JsonObject buildCommonJson(GearEvolutionClothUi.Values values) {
        // Calling addProperty on a key that already exists replaces its value in place. The key
        // order and the "_comment" entries from the runtime-built object therefore carry over,
        // with only the values taken from the screen.
        JsonObject o = buildCommonJsonFromRuntime();
        o.addProperty("enableStatScaling", values.enableStatScaling);
        o.addProperty("statScalingMeleeAmountMultiplier", values.statScalingMeleeAmountMultiplier);
        o.addProperty("statScalingArmorAmountMultiplier", values.statScalingArmorAmountMultiplier);
        o.addProperty("killEpMultiplier", values.killEpMultiplier);
        o.addProperty("miningEpMultiplier", values.miningEpMultiplier);
        o.addProperty("baseMiningEP", values.baseMiningEp);
        o.addProperty("enableAxeHarvestingEp", values.enableAxeHarvestingEp);
        o.addProperty("thresholdMultiplier", values.thresholdMultiplier);
        o.addProperty("enableArmorChains", values.enableArmorChains);
        o.addProperty("enableGoldSilverArmorBranch", values.enableGoldSilverArmorBranch);
        o.addProperty("allowVanillaToTensuraEvolution", values.allowVanillaToTensuraEvolution);
        o.addProperty("enableSwordAndAxeChains", values.enableSwordAndAxeChains);
        o.addProperty("enableToolChains", values.enableToolChains);
        o.addProperty("enableTensuraWeaponFamilyChains", values.enableTensuraWeaponFamilyChains);
        o.addProperty("enableBowChains", values.enableBowChains);
        o.addProperty("enableSpiderBowChains", values.enableSpiderBowChains);
        o.addProperty("enableCrossbowChain", values.enableCrossbowChain);
        o.addProperty("enableTridentSpearChain", values.enableTridentSpearChain);
        o.addProperty("enableSophisticatedBackpackChains", values.enableSophisticatedBackpackChains);
        o.addProperty("enableTravelersBackpackChains", values.enableTravelersBackpackChains);
        o.addProperty("enableSimplySwordsChains", values.enableSimplySwordsChains);
        o.addProperty("enableIceAndFireChains", values.enableIceAndFireChains);
        o.addProperty("enableDatapackChainExtensions", values.enableDatapackChainExtensions);
        o.addProperty("enableBranchingEvolutions", values.enableBranchingEvolutions);
        o.addProperty("branchingDefaultStrategy", values.branchingDefaultStrategy);
        o.addProperty("branchingUseDeterministicSeed", values.branchingUseDeterministicSeed);
        o.addProperty("balancePreset", values.balancePreset);
        o.addProperty("enableDebugLogging", values.enableDebugLogging);
        o.addProperty("verboseInspectDefault", values.verboseInspectDefault);
        o.addProperty("enableTraits", values.enableTraits);
        o.addProperty("traitMaxTraits", values.traitMaxTraits);
        o.addProperty("traitRollChance", values.traitRollChance);
        o.addProperty("traitAllowReroll", values.traitAllowReroll);
        o.addProperty("enableToolSpecializations", values.enableToolSpecializations);
        o.addProperty("toolSpecializationTierMaxEP", values.toolSpecializationTierMaxEP);
        o.addProperty("enableSetBonuses", values.enableSetBonuses);
        o.addProperty("setsRequiredPieces", values.setsRequiredPieces);
        o.addProperty("setsCrossFamilyPenalty", values.setsCrossFamilyPenalty);
        o.addProperty("enableMilestones", values.enableMilestones);
        o.addProperty("milestoneStrictMode", values.milestoneStrictMode);
        // Unlike the runtime writer, no fallback list is used here. A null field would be written
        // as JSON null, which the loader then treats as invalid and skips.
        o.addProperty("milestoneAllowedTypes", values.milestoneAllowedTypes);
        o.addProperty("enableContextEpModifiers", values.enableContextEpModifiers);
        o.addProperty("contextEpMaxStackedMultiplier", values.contextEpMaxStackedMultiplier);
        o.addProperty("enableAwakening", values.enableAwakening);
        o.addProperty("maxAwakenings", values.maxAwakenings);
        o.addProperty("awakeningEpGainBonusPerLevel", values.awakeningEpGainBonusPerLevel);
        o.addProperty("awakeningScalingCurve", values.awakeningScalingCurve);
        o.addProperty("awakeningMaxGainMultiplier", values.awakeningMaxGainMultiplier);
        o.addProperty("enableCorruptionMode", values.enableCorruptionMode);
        o.addProperty("corruptionBacklashChance", values.corruptionBacklashChance);
        o.addProperty("corruptionEpLossFraction", values.corruptionEpLossFraction);
        o.addProperty("corruptionEffectDurationTicks", values.corruptionEffectDurationTicks);
        return o;
    }

    public static JsonObject buildClientJson(GearEvolutionClothUi.Values values) {
        // The client object likewise keeps its comment and gets the three screen values.
        JsonObject o = buildClientJsonFromRuntime();
        o.addProperty("enableNextEvolutionTooltip", values.enableNextEvolutionTooltip);
        o.addProperty("showTooltipBlockReason", values.showTooltipBlockReason);
        o.addProperty("showTooltipBranchHint", values.showTooltipBranchHint);
        return o;
    }

    /**
     * Saves to the Fabric config directory; the overload takes any directory.
     */
    public static void saveValuesToDisk(GearEvolutionClothUi.Values values) {
        saveValuesToDisk(FabricLoader.getInstance().getConfigDir(), values);
    }

    /**
     * Nothing is applied to the runtime here; the files are read again only by a later load or by
     * the screen. Failures are logged, not thrown. The common file is written first, so if it
     * fails the client file is not written either.
     */
    static void saveValuesToDisk(Path dir, GearEvolutionClothUi.Values values) {
        try {
            Files.createDirectories(dir);
            writeJson(dir.resolve(COMMON_FILE), buildCommonJson(values));
            writeJson(dir.resolve(CLIENT_FILE), buildClientJson(values));
        } catch (Exception e) {
            GearEvolution.LOGGER.error("Failed to save Gear Evolution config JSON", e);
        }
    }

    /**
     * Writes both files from the current runtime values rather than from screen values. Failures
     * are only logged.
     */
    public static void saveRuntimeConfigToDisk() {
        Path dir = FabricLoader.getInstance().getConfigDir();
        try {
            Files.createDirectories(dir);
            writeJson(dir.resolve(COMMON_FILE), buildCommonJsonFromRuntime());
            writeJson(dir.resolve(CLIENT_FILE), buildClientJsonFromRuntime());
        } catch (Exception e) {
            GearEvolution.LOGGER.error("Failed to save Gear Evolution config JSON", e);
        }
    }

    /**
     * Files.newBufferedWriter with no options creates the file or truncates an existing one, so
     * each call replaces the whole file. The try block closes and flushes the writer even when
     * serialisation throws.
     */
    private static void writeJson(Path path, JsonObject obj) throws IOException {
        try (BufferedWriter w = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            GSON.toJson(obj, w);
        }
    }
}
