/*
 * Builds two NeoForge config specs in a static initializer and moves their values to and from the
 * static fields of GearRuntimeConfig. The common spec has sections general, chains, traits, tools,
 * sets, milestones, epModifiers, awakening, corruption and debug, and the client spec has one
 * tooltips section. register attaches both specs to the mod container under fixed file names.
 * syncRuntimeFromSpecs and syncRuntimeFromClientSpec copy loaded file values into
 * GearRuntimeConfig, and applyRuntimeToSpecsAndSave copies them back and writes both files.
 * NeoForge lets a value be read only after its file has loaded, so the sync methods must run after
 * that load.
 */
package dev.jalritor.gearevolution.config;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * NeoForge config specs. COMMON holds every server-side setting, CLIENT the three tooltip toggles.
 * Keys, defaults and ranges match FabricGearConfigLoader and the config screen.
 */
public final class GearEvolutionConfig {
    /**
     * All eight milestone type names are kept in one comma-separated string, so
     * milestoneAllowedTypes is a plain string value and NeoForge does not check the names in it.
     */
    private static final String DEFAULT_MILESTONE_TYPES = "kill_count,biome,dimension,y_below,y_above,block_break_count,inside_structure,near_structure";

    /**
     * Each handle below is assigned exactly once in the static block. Its get() returns the loaded
     * file value, and its set() changes the value in memory until the owning spec is saved.
     */
    private static final ModConfigSpec.BooleanValue ENABLE_STAT_SCALING;
    private static final ModConfigSpec.DoubleValue STAT_SCALING_MELEE_AMOUNT_MULTIPLIER;
    private static final ModConfigSpec.DoubleValue STAT_SCALING_ARMOR_AMOUNT_MULTIPLIER;
    private static final ModConfigSpec.DoubleValue KILL_EP_MULTIPLIER;
    private static final ModConfigSpec.DoubleValue MINING_EP_MULTIPLIER;
    private static final ModConfigSpec.DoubleValue BASE_MINING_EP;
    private static final ModConfigSpec.BooleanValue ENABLE_AXE_HARVESTING_EP;
    private static final ModConfigSpec.DoubleValue THRESHOLD_MULTIPLIER;
    private static final ModConfigSpec.ConfigValue<String> BALANCE_PRESET;

    /**
     * These handles gate the evolution chain families and branching. Each copies to the
     * GearRuntimeConfig field of the same name.
     */
    private static final ModConfigSpec.BooleanValue ENABLE_ARMOR_CHAINS;
    private static final ModConfigSpec.BooleanValue ALLOW_VANILLA_TO_TENSURA_EVOLUTION;
    private static final ModConfigSpec.BooleanValue ENABLE_GOLD_SILVER_ARMOR_BRANCH;
    private static final ModConfigSpec.BooleanValue ENABLE_SWORD_AND_AXE_CHAINS;
    private static final ModConfigSpec.BooleanValue ENABLE_TOOL_CHAINS;
    private static final ModConfigSpec.BooleanValue ENABLE_TENSURA_WEAPON_FAMILY_CHAINS;
    private static final ModConfigSpec.BooleanValue ENABLE_BOW_CHAINS;
    private static final ModConfigSpec.BooleanValue ENABLE_SPIDER_BOW_CHAINS;
    private static final ModConfigSpec.BooleanValue ENABLE_CROSSBOW_CHAIN;
    private static final ModConfigSpec.BooleanValue ENABLE_TRIDENT_SPEAR_CHAIN;
    private static final ModConfigSpec.BooleanValue ENABLE_SOPHISTICATED_BACKPACK_CHAINS;
    private static final ModConfigSpec.BooleanValue ENABLE_TRAVELERS_BACKPACK_CHAINS;
    private static final ModConfigSpec.BooleanValue ENABLE_SIMPLY_SWORDS_CHAINS;
    private static final ModConfigSpec.BooleanValue ENABLE_ICE_AND_FIRE_CHAINS;
    private static final ModConfigSpec.BooleanValue ENABLE_DATAPACK_CHAIN_EXTENSIONS;
    private static final ModConfigSpec.BooleanValue ENABLE_BRANCHING_EVOLUTIONS;
    private static final ModConfigSpec.ConfigValue<String> BRANCHING_DEFAULT_STRATEGY;
    private static final ModConfigSpec.BooleanValue BRANCHING_USE_DETERMINISTIC_SEED;

    /**
     * These handles belong to the traits, tools and sets sections. The ranged ones are bounded in
     * the static block.
     */
    private static final ModConfigSpec.BooleanValue ENABLE_TRAITS;
    private static final ModConfigSpec.IntValue TRAIT_MAX_TRAITS;
    private static final ModConfigSpec.DoubleValue TRAIT_ROLL_CHANCE;
    private static final ModConfigSpec.BooleanValue TRAIT_ALLOW_REROLL;
    private static final ModConfigSpec.BooleanValue ENABLE_TOOL_SPECIALIZATIONS;
    private static final ModConfigSpec.IntValue TOOL_SPECIALIZATION_TIER_MAX_EP;
    private static final ModConfigSpec.BooleanValue ENABLE_SET_BONUSES;
    private static final ModConfigSpec.IntValue SETS_REQUIRED_PIECES;
    private static final ModConfigSpec.DoubleValue SETS_CROSS_FAMILY_PENALTY;

    /**
     * These handles belong to the milestones, epModifiers, awakening and corruption sections, in
     * the order they are defined below.
     */
    private static final ModConfigSpec.BooleanValue ENABLE_MILESTONES;
    private static final ModConfigSpec.BooleanValue MILESTONE_STRICT_MODE;
    private static final ModConfigSpec.ConfigValue<String> MILESTONE_ALLOWED_TYPES;
    private static final ModConfigSpec.BooleanValue ENABLE_CONTEXT_EP_MODIFIERS;
    private static final ModConfigSpec.DoubleValue CONTEXT_EP_MAX_STACKED_MULTIPLIER;
    private static final ModConfigSpec.BooleanValue ENABLE_AWAKENING;
    private static final ModConfigSpec.IntValue MAX_AWAKENINGS;
    private static final ModConfigSpec.DoubleValue AWAKENING_EP_GAIN_BONUS_PER_LEVEL;
    private static final ModConfigSpec.ConfigValue<String> AWAKENING_SCALING_CURVE;
    private static final ModConfigSpec.DoubleValue AWAKENING_MAX_GAIN_MULTIPLIER;
    private static final ModConfigSpec.BooleanValue ENABLE_CORRUPTION_MODE;
    private static final ModConfigSpec.DoubleValue CORRUPTION_BACKLASH_CHANCE;
    private static final ModConfigSpec.DoubleValue CORRUPTION_EP_LOSS_FRACTION;
    private static final ModConfigSpec.IntValue CORRUPTION_EFFECT_DURATION_TICKS;

    private static final ModConfigSpec.BooleanValue ENABLE_DEBUG_LOGGING;
    private static final ModConfigSpec.BooleanValue VERBOSE_INSPECT_DEFAULT;

    /**
     * These three handles are defined on the client builder, so they live only in CLIENT_SPEC and
     * its file, never in the common file.
     */
    private static final ModConfigSpec.BooleanValue ENABLE_NEXT_EVOLUTION_TOOLTIP;
    private static final ModConfigSpec.BooleanValue SHOW_TOOLTIP_BLOCK_REASON;
    private static final ModConfigSpec.BooleanValue SHOW_TOOLTIP_BRANCH_HINT;

    /**
     * Both specs are assigned at the end of the static block, after every define and pop on their
     * builder. They are public so register can pass them to the mod container.
     */
    public static final ModConfigSpec COMMON_SPEC;
    public static final ModConfigSpec CLIENT_SPEC;

    static {
        // Each push opens a TOML table and must be matched by a pop, or the keys that follow land
        // in the wrong section. For example, the first key below is stored as
        // general.enableStatScaling.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // The override this comment describes is not done here. It is left to
        // BalancePresets.applyIfNeeded at the end of syncRuntimeFromSpecs.
        b.comment("EP pacing and within-tier stat bumps. A non-custom balancePreset overrides kill/mining/base/threshold.").push("general");
        ENABLE_STAT_SCALING = b.define("enableStatScaling", false);
        // Under defineInRange, NeoForge corrects a file value that falls outside the bounds when
        // it loads the file. For example, 12.0 here falls outside 0.0 to 10.0.
        STAT_SCALING_MELEE_AMOUNT_MULTIPLIER = b.defineInRange("statScalingMeleeAmountMultiplier", 1.0, 0.0, 10.0);
        STAT_SCALING_ARMOR_AMOUNT_MULTIPLIER = b.defineInRange("statScalingArmorAmountMultiplier", 1.0, 0.0, 10.0);
        KILL_EP_MULTIPLIER = b.defineInRange("killEpMultiplier", 1.0, 0.0, 100.0);
        MINING_EP_MULTIPLIER = b.defineInRange("miningEpMultiplier", 1.0, 0.0, 100.0);
        BASE_MINING_EP = b.defineInRange("baseMiningEP", 2.0, 0.0, 1000.0);
        ENABLE_AXE_HARVESTING_EP = b.define("enableAxeHarvestingEp", true);
        // Unlike the other multipliers, the lower bound is 0.1 rather than 0.0, so thresholds can
        // be shrunk but never reduced to zero.
        THRESHOLD_MULTIPLIER = b.defineInRange("thresholdMultiplier", 1.0, 0.1, 10.0);
        // The preset is an unchecked string. The section comment only lists the names, and the
        // spec itself accepts any text.
        BALANCE_PRESET = b.comment("custom | vanilla_like | progression_heavy | fast_track").define("balancePreset", "custom");
        b.pop();

        b.comment("Evolution chain families and branching.").push("chains");
        ENABLE_ARMOR_CHAINS = b.define("enableArmorChains", true);
        ENABLE_GOLD_SILVER_ARMOR_BRANCH = b.define("enableGoldSilverArmorBranch", true);
        ALLOW_VANILLA_TO_TENSURA_EVOLUTION = b.define("allowVanillaToTensuraEvolution", true);
        ENABLE_SWORD_AND_AXE_CHAINS = b.define("enableSwordAndAxeChains", true);
        ENABLE_TOOL_CHAINS = b.define("enableToolChains", true);
        ENABLE_TENSURA_WEAPON_FAMILY_CHAINS = b.define("enableTensuraWeaponFamilyChains", true);
        ENABLE_BOW_CHAINS = b.define("enableBowChains", true);
        ENABLE_SPIDER_BOW_CHAINS = b.define("enableSpiderBowChains", true);
        ENABLE_CROSSBOW_CHAIN = b.define("enableCrossbowChain", true);
        ENABLE_TRIDENT_SPEAR_CHAIN = b.define("enableTridentSpearChain", true);
        ENABLE_SOPHISTICATED_BACKPACK_CHAINS = b.define("enableSophisticatedBackpackChains", true);
        ENABLE_TRAVELERS_BACKPACK_CHAINS = b.define("enableTravelersBackpackChains", true);
        ENABLE_SIMPLY_SWORDS_CHAINS = b.define("enableSimplySwordsChains", true);
        ENABLE_ICE_AND_FIRE_CHAINS = b.define("enableIceAndFireChains", true);
        ENABLE_DATAPACK_CHAIN_EXTENSIONS = b.define("enableDatapackChainExtensions", true);
        ENABLE_BRANCHING_EVOLUTIONS = b.define("enableBranchingEvolutions", true);
        // Like the preset, the strategy is a free string with default "first", and NeoForge does
        // not check it against any list.
        BRANCHING_DEFAULT_STRATEGY = b.define("branchingDefaultStrategy", "first");
        BRANCHING_USE_DETERMINISTIC_SEED = b.define("branchingUseDeterministicSeed", false);
        b.pop();

        b.comment("Evolution affix rolls (see data/gearevolution/trait_definitions.json).").push("traits");
        ENABLE_TRAITS = b.define("enableTraits", false);
        // The range 1 to 16 means at least one trait slot always exists.
        TRAIT_MAX_TRAITS = b.defineInRange("traitMaxTraits", 3, 1, 16);
        TRAIT_ROLL_CHANCE = b.defineInRange("traitRollChance", 0.35, 0.0, 1.0);
        TRAIT_ALLOW_REROLL = b.define("traitAllowReroll", false);
        b.pop();

        b.comment("Tool specialization choice at tier (scopes trait eligibility).").push("tools");
        ENABLE_TOOL_SPECIALIZATIONS = b.define("enableToolSpecializations", false);
        // Bounded from 0 to 100000, with a default of 5000.
        TOOL_SPECIALIZATION_TIER_MAX_EP = b.defineInRange("toolSpecializationTierMaxEP", 5000, 0, 100000);
        b.pop();

        b.comment("Loadout bonuses (see data/gearevolution/set_definitions.json); armor slots only.").push("sets");
        ENABLE_SET_BONUSES = b.define("enableSetBonuses", false);
        // The range 1 to 4 matches the four armor slots named in the section comment. For example,
        // 4 requires a full armor set.
        SETS_REQUIRED_PIECES = b.defineInRange("setsRequiredPieces", 2, 1, 4);
        // Bounded from 0.0 to 1.0, with a default of 1.0.
        SETS_CROSS_FAMILY_PENALTY = b.defineInRange("setsCrossFamilyPenalty", 1.0, 0.0, 1.0);
        b.pop();

        b.comment("See data/gearevolution/milestone_gates.json.").push("milestones");
        ENABLE_MILESTONES = b.define("enableMilestones", false);
        MILESTONE_STRICT_MODE = b.define("milestoneStrictMode", false);
        MILESTONE_ALLOWED_TYPES = b.define("milestoneAllowedTypes", DEFAULT_MILESTONE_TYPES);
        b.pop();

        // The lower bound of 0.0 is kept inside the range so the "0 = uncapped" setting from the
        // section comment can be stored.
        b.comment("context_ep_modifiers.json; maxStacked 0 = uncapped.").push("epModifiers");
        ENABLE_CONTEXT_EP_MODIFIERS = b.define("enableContextEpModifiers", false);
        CONTEXT_EP_MAX_STACKED_MULTIPLIER = b.defineInRange("contextEpMaxStackedMultiplier", 10.0, 0.0, 1000.0);
        b.pop();

        b.comment("Within-tier prestige: /gearevolution awaken at max EP.").push("awakening");
        ENABLE_AWAKENING = b.define("enableAwakening", false);
        // The range allows 0 awakenings, up to 64.
        MAX_AWAKENINGS = b.defineInRange("maxAwakenings", 5, 0, 64);
        // Bounded from 0.0 to 1.0 per level, with a default of 0.08.
        AWAKENING_EP_GAIN_BONUS_PER_LEVEL = b.defineInRange("awakeningEpGainBonusPerLevel", 0.08, 0.0, 1.0);
        // The curve name is an unchecked string. The comment lists the three names the file may
        // hold.
        AWAKENING_SCALING_CURVE = b.comment("linear | sqrt | diminishing").define("awakeningScalingCurve", "linear");
        AWAKENING_MAX_GAIN_MULTIPLIER = b.defineInRange("awakeningMaxGainMultiplier", 4.0, 0.0, 100.0);
        b.pop();

        b.comment("Only when enableMilestones is false and milestone_gates would block.").push("corruption");
        ENABLE_CORRUPTION_MODE = b.define("enableCorruptionMode", false);
        CORRUPTION_BACKLASH_CHANCE = b.defineInRange("corruptionBacklashChance", 0.35, 0.0, 1.0);
        // The top of the range is 0.95 rather than 1.0, so the spec never allows a loss fraction
        // of the whole EP.
        CORRUPTION_EP_LOSS_FRACTION = b.defineInRange("corruptionEpLossFraction", 0.2, 0.0, 0.95);
        // At 20 game ticks per second, the range is 1 to 300 seconds, and the default of 100 ticks
        // is 5 seconds.
        CORRUPTION_EFFECT_DURATION_TICKS = b.defineInRange("corruptionEffectDurationTicks", 100, 20, 6000);
        b.pop();

        b.push("debug");
        ENABLE_DEBUG_LOGGING = b.define("enableDebugLogging", false);
        VERBOSE_INSPECT_DEFAULT = b.define("verboseInspectDefault", false);
        b.pop();
        // Building freezes the common layout, so every common key must be defined above this line.
        COMMON_SPEC = b.build();

        // A second builder keeps the tooltip keys out of the common spec, so they get their own
        // file and config type.
        ModConfigSpec.Builder c = new ModConfigSpec.Builder();
        c.push("tooltips");
        ENABLE_NEXT_EVOLUTION_TOOLTIP = c.define("enableNextEvolutionTooltip", true);
        SHOW_TOOLTIP_BLOCK_REASON = c.define("showTooltipBlockReason", false);
        SHOW_TOOLTIP_BRANCH_HINT = c.define("showTooltipBranchHint", false);
        c.pop();
        CLIENT_SPEC = c.build();
    }

    private GearEvolutionConfig() {}

    /**
     * The common spec is registered as COMMON and the tooltip spec as CLIENT, and each goes to its
     * own TOML file in the config folder. NeoForge loads CLIENT configs only on the client side.
     */
    public static void register(ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, COMMON_SPEC, "gearevolution-common.toml");
        container.registerConfig(ModConfig.Type.CLIENT, CLIENT_SPEC, "gearevolution-client.toml");
    }

    /**
     * Copies the common spec into the runtime, then applies the preset it names, as the Fabric
     * loader does after reading its file.
     */
    public static void syncRuntimeFromSpecs() {
        // Each runtime field is overwritten from its spec handle, whatever a preset had set there
        // before.
        GearRuntimeConfig.enableStatScaling = ENABLE_STAT_SCALING.get();
        GearRuntimeConfig.statScalingMeleeAmountMultiplier = STAT_SCALING_MELEE_AMOUNT_MULTIPLIER.get();
        GearRuntimeConfig.statScalingArmorAmountMultiplier = STAT_SCALING_ARMOR_AMOUNT_MULTIPLIER.get();
        GearRuntimeConfig.killEpMultiplier = KILL_EP_MULTIPLIER.get();
        GearRuntimeConfig.miningEpMultiplier = MINING_EP_MULTIPLIER.get();
        GearRuntimeConfig.baseMiningEp = BASE_MINING_EP.get();
        GearRuntimeConfig.enableAxeHarvestingEp = ENABLE_AXE_HARVESTING_EP.get();
        GearRuntimeConfig.thresholdMultiplier = THRESHOLD_MULTIPLIER.get();
        GearRuntimeConfig.balancePreset = BALANCE_PRESET.get();
        GearRuntimeConfig.enableArmorChains = ENABLE_ARMOR_CHAINS.get();
        GearRuntimeConfig.allowVanillaToTensuraEvolution = ALLOW_VANILLA_TO_TENSURA_EVOLUTION.get();
        GearRuntimeConfig.enableGoldSilverArmorBranch = ENABLE_GOLD_SILVER_ARMOR_BRANCH.get();
        GearRuntimeConfig.enableSwordAndAxeChains = ENABLE_SWORD_AND_AXE_CHAINS.get();
        GearRuntimeConfig.enableToolChains = ENABLE_TOOL_CHAINS.get();
        GearRuntimeConfig.enableTensuraWeaponFamilyChains = ENABLE_TENSURA_WEAPON_FAMILY_CHAINS.get();
        GearRuntimeConfig.enableBowChains = ENABLE_BOW_CHAINS.get();
        GearRuntimeConfig.enableSpiderBowChains = ENABLE_SPIDER_BOW_CHAINS.get();
        GearRuntimeConfig.enableCrossbowChain = ENABLE_CROSSBOW_CHAIN.get();
        GearRuntimeConfig.enableTridentSpearChain = ENABLE_TRIDENT_SPEAR_CHAIN.get();
        GearRuntimeConfig.enableSophisticatedBackpackChains = ENABLE_SOPHISTICATED_BACKPACK_CHAINS.get();
        GearRuntimeConfig.enableTravelersBackpackChains = ENABLE_TRAVELERS_BACKPACK_CHAINS.get();
        GearRuntimeConfig.enableSimplySwordsChains = ENABLE_SIMPLY_SWORDS_CHAINS.get();
        GearRuntimeConfig.enableIceAndFireChains = ENABLE_ICE_AND_FIRE_CHAINS.get();
        GearRuntimeConfig.enableDatapackChainExtensions = ENABLE_DATAPACK_CHAIN_EXTENSIONS.get();
        GearRuntimeConfig.enableBranchingEvolutions = ENABLE_BRANCHING_EVOLUTIONS.get();
        GearRuntimeConfig.branchingDefaultStrategy = BRANCHING_DEFAULT_STRATEGY.get();
        GearRuntimeConfig.branchingUseDeterministicSeed = BRANCHING_USE_DETERMINISTIC_SEED.get();
        GearRuntimeConfig.enableTraits = ENABLE_TRAITS.get();
        GearRuntimeConfig.traitMaxTraits = TRAIT_MAX_TRAITS.get();
        GearRuntimeConfig.traitRollChance = TRAIT_ROLL_CHANCE.get();
        GearRuntimeConfig.traitAllowReroll = TRAIT_ALLOW_REROLL.get();
        GearRuntimeConfig.enableToolSpecializations = ENABLE_TOOL_SPECIALIZATIONS.get();
        GearRuntimeConfig.toolSpecializationTierMaxEP = TOOL_SPECIALIZATION_TIER_MAX_EP.get();
        GearRuntimeConfig.enableSetBonuses = ENABLE_SET_BONUSES.get();
        GearRuntimeConfig.setsRequiredPieces = SETS_REQUIRED_PIECES.get();
        GearRuntimeConfig.setsCrossFamilyPenalty = SETS_CROSS_FAMILY_PENALTY.get();
        GearRuntimeConfig.enableMilestones = ENABLE_MILESTONES.get();
        GearRuntimeConfig.milestoneStrictMode = MILESTONE_STRICT_MODE.get();
        GearRuntimeConfig.milestoneAllowedTypes = MILESTONE_ALLOWED_TYPES.get();
        GearRuntimeConfig.enableContextEpModifiers = ENABLE_CONTEXT_EP_MODIFIERS.get();
        GearRuntimeConfig.contextEpMaxStackedMultiplier = CONTEXT_EP_MAX_STACKED_MULTIPLIER.get();
        GearRuntimeConfig.enableAwakening = ENABLE_AWAKENING.get();
        GearRuntimeConfig.maxAwakenings = MAX_AWAKENINGS.get();
        GearRuntimeConfig.awakeningEpGainBonusPerLevel = AWAKENING_EP_GAIN_BONUS_PER_LEVEL.get();
        GearRuntimeConfig.awakeningScalingCurve = AWAKENING_SCALING_CURVE.get();
        GearRuntimeConfig.awakeningMaxGainMultiplier = AWAKENING_MAX_GAIN_MULTIPLIER.get();
        GearRuntimeConfig.enableCorruptionMode = ENABLE_CORRUPTION_MODE.get();
        GearRuntimeConfig.corruptionBacklashChance = CORRUPTION_BACKLASH_CHANCE.get();
        GearRuntimeConfig.corruptionEpLossFraction = CORRUPTION_EP_LOSS_FRACTION.get();
        GearRuntimeConfig.corruptionEffectDurationTicks = CORRUPTION_EFFECT_DURATION_TICKS.get();
        GearRuntimeConfig.enableDebugLogging = ENABLE_DEBUG_LOGGING.get();
        GearRuntimeConfig.verboseInspectDefault = VERBOSE_INSPECT_DEFAULT.get();
        // The preset is applied after all the copies above, so any runtime values it changes are
        // not overwritten by them in this call.
        BalancePresets.applyIfNeeded(GearRuntimeConfig.balancePreset);
    }

    /**
     * Kept apart from syncRuntimeFromSpecs because the client spec loads separately from the
     * common one. It copies only the three tooltip fields.
     */
    public static void syncRuntimeFromClientSpec() {
        GearRuntimeConfig.enableNextEvolutionTooltip = ENABLE_NEXT_EVOLUTION_TOOLTIP.get();
        GearRuntimeConfig.showTooltipBlockReason = SHOW_TOOLTIP_BLOCK_REASON.get();
        GearRuntimeConfig.showTooltipBranchHint = SHOW_TOOLTIP_BRANCH_HINT.get();
    }

    /**
     * Works in the opposite direction from the two sync methods: each runtime field goes back into
     * its spec handle, and each spec is then written to its file.
     */
    public static void applyRuntimeToSpecsAndSave() {
        ENABLE_STAT_SCALING.set(GearRuntimeConfig.enableStatScaling);
        STAT_SCALING_MELEE_AMOUNT_MULTIPLIER.set(GearRuntimeConfig.statScalingMeleeAmountMultiplier);
        STAT_SCALING_ARMOR_AMOUNT_MULTIPLIER.set(GearRuntimeConfig.statScalingArmorAmountMultiplier);
        KILL_EP_MULTIPLIER.set(GearRuntimeConfig.killEpMultiplier);
        MINING_EP_MULTIPLIER.set(GearRuntimeConfig.miningEpMultiplier);
        BASE_MINING_EP.set(GearRuntimeConfig.baseMiningEp);
        ENABLE_AXE_HARVESTING_EP.set(GearRuntimeConfig.enableAxeHarvestingEp);
        THRESHOLD_MULTIPLIER.set(GearRuntimeConfig.thresholdMultiplier);
        // The runtime preset name is written back as it stands in GearRuntimeConfig when this
        // method runs.
        BALANCE_PRESET.set(GearRuntimeConfig.balancePreset);
        ENABLE_ARMOR_CHAINS.set(GearRuntimeConfig.enableArmorChains);
        ALLOW_VANILLA_TO_TENSURA_EVOLUTION.set(GearRuntimeConfig.allowVanillaToTensuraEvolution);
        ENABLE_GOLD_SILVER_ARMOR_BRANCH.set(GearRuntimeConfig.enableGoldSilverArmorBranch);
        ENABLE_SWORD_AND_AXE_CHAINS.set(GearRuntimeConfig.enableSwordAndAxeChains);
        ENABLE_TOOL_CHAINS.set(GearRuntimeConfig.enableToolChains);
        ENABLE_TENSURA_WEAPON_FAMILY_CHAINS.set(GearRuntimeConfig.enableTensuraWeaponFamilyChains);
        ENABLE_BOW_CHAINS.set(GearRuntimeConfig.enableBowChains);
        ENABLE_SPIDER_BOW_CHAINS.set(GearRuntimeConfig.enableSpiderBowChains);
        ENABLE_CROSSBOW_CHAIN.set(GearRuntimeConfig.enableCrossbowChain);
        ENABLE_TRIDENT_SPEAR_CHAIN.set(GearRuntimeConfig.enableTridentSpearChain);
        ENABLE_SOPHISTICATED_BACKPACK_CHAINS.set(GearRuntimeConfig.enableSophisticatedBackpackChains);
        ENABLE_TRAVELERS_BACKPACK_CHAINS.set(GearRuntimeConfig.enableTravelersBackpackChains);
        ENABLE_SIMPLY_SWORDS_CHAINS.set(GearRuntimeConfig.enableSimplySwordsChains);
        ENABLE_ICE_AND_FIRE_CHAINS.set(GearRuntimeConfig.enableIceAndFireChains);
        ENABLE_DATAPACK_CHAIN_EXTENSIONS.set(GearRuntimeConfig.enableDatapackChainExtensions);
        ENABLE_BRANCHING_EVOLUTIONS.set(GearRuntimeConfig.enableBranchingEvolutions);
        BRANCHING_DEFAULT_STRATEGY.set(GearRuntimeConfig.branchingDefaultStrategy);
        BRANCHING_USE_DETERMINISTIC_SEED.set(GearRuntimeConfig.branchingUseDeterministicSeed);
        ENABLE_TRAITS.set(GearRuntimeConfig.enableTraits);
        TRAIT_MAX_TRAITS.set(GearRuntimeConfig.traitMaxTraits);
        TRAIT_ROLL_CHANCE.set(GearRuntimeConfig.traitRollChance);
        TRAIT_ALLOW_REROLL.set(GearRuntimeConfig.traitAllowReroll);
        ENABLE_TOOL_SPECIALIZATIONS.set(GearRuntimeConfig.enableToolSpecializations);
        TOOL_SPECIALIZATION_TIER_MAX_EP.set(GearRuntimeConfig.toolSpecializationTierMaxEP);
        ENABLE_SET_BONUSES.set(GearRuntimeConfig.enableSetBonuses);
        SETS_REQUIRED_PIECES.set(GearRuntimeConfig.setsRequiredPieces);
        SETS_CROSS_FAMILY_PENALTY.set(GearRuntimeConfig.setsCrossFamilyPenalty);
        ENABLE_MILESTONES.set(GearRuntimeConfig.enableMilestones);
        MILESTONE_STRICT_MODE.set(GearRuntimeConfig.milestoneStrictMode);
        MILESTONE_ALLOWED_TYPES.set(GearRuntimeConfig.milestoneAllowedTypes);
        ENABLE_CONTEXT_EP_MODIFIERS.set(GearRuntimeConfig.enableContextEpModifiers);
        CONTEXT_EP_MAX_STACKED_MULTIPLIER.set(GearRuntimeConfig.contextEpMaxStackedMultiplier);
        ENABLE_AWAKENING.set(GearRuntimeConfig.enableAwakening);
        MAX_AWAKENINGS.set(GearRuntimeConfig.maxAwakenings);
        AWAKENING_EP_GAIN_BONUS_PER_LEVEL.set(GearRuntimeConfig.awakeningEpGainBonusPerLevel);
        AWAKENING_SCALING_CURVE.set(GearRuntimeConfig.awakeningScalingCurve);
        AWAKENING_MAX_GAIN_MULTIPLIER.set(GearRuntimeConfig.awakeningMaxGainMultiplier);
        ENABLE_CORRUPTION_MODE.set(GearRuntimeConfig.enableCorruptionMode);
        CORRUPTION_BACKLASH_CHANCE.set(GearRuntimeConfig.corruptionBacklashChance);
        CORRUPTION_EP_LOSS_FRACTION.set(GearRuntimeConfig.corruptionEpLossFraction);
        CORRUPTION_EFFECT_DURATION_TICKS.set(GearRuntimeConfig.corruptionEffectDurationTicks);
        ENABLE_DEBUG_LOGGING.set(GearRuntimeConfig.enableDebugLogging);
        VERBOSE_INSPECT_DEFAULT.set(GearRuntimeConfig.verboseInspectDefault);
        // The common file is saved before the tooltip handles are set, so each save writes only
        // its own spec's values.
        COMMON_SPEC.save();

        ENABLE_NEXT_EVOLUTION_TOOLTIP.set(GearRuntimeConfig.enableNextEvolutionTooltip);
        SHOW_TOOLTIP_BLOCK_REASON.set(GearRuntimeConfig.showTooltipBlockReason);
        SHOW_TOOLTIP_BRANCH_HINT.set(GearRuntimeConfig.showTooltipBranchHint);
        CLIENT_SPEC.save();
    }
}
