/*
 * Holds the mod's runtime settings as public static volatile fields that other code reads and
 * assigns directly, with no setters or range checks. Volatile makes each single write visible to
 * other threads. A group of writes, such as a preset's four or a full reset, is not applied as one
 * step, so a concurrent reader can see a mix of old and new values. resetToDefaults restores every
 * field to its initializer value. isFamilyEnabled turns an item id into the enable flag of its
 * evolution family.
 */
package dev.jalritor.gearevolution.config;

import dev.jalritor.gearevolution.chain.GearEvolutionFamily;

import net.minecraft.resources.ResourceLocation;

public final class GearRuntimeConfig {
    public static volatile boolean enableStatScaling = false;
    public static volatile double statScalingMeleeAmountMultiplier = 1.0;
    public static volatile double statScalingArmorAmountMultiplier = 1.0;
    /**
     * killEpMultiplier, miningEpMultiplier, baseMiningEp and thresholdMultiplier are the four
     * fields BalancePresets overwrites. Their defaults equal vanilla_like except
     * thresholdMultiplier, which that preset sets to 1.15 instead of 1.0.
     */
    public static volatile double killEpMultiplier = 1.0;
    public static volatile double miningEpMultiplier = 1.0;
    public static volatile double baseMiningEp = 2.0;
    public static volatile boolean enableAxeHarvestingEp = true;
    public static volatile double thresholdMultiplier = 1.0;
    /**
     * These per-family switches are mapped to families in isFamilyEnabled.
     * enableDatapackChainExtensions and allowVanillaToTensuraEvolution are not part of that
     * mapping.
     */
    public static volatile boolean enableArmorChains = true;
    public static volatile boolean allowVanillaToTensuraEvolution = true;
    public static volatile boolean enableGoldSilverArmorBranch = true;
    public static volatile boolean enableSwordAndAxeChains = true;
    public static volatile boolean enableToolChains = true;
    public static volatile boolean enableTensuraWeaponFamilyChains = true;
    public static volatile boolean enableBowChains = true;
    public static volatile boolean enableSpiderBowChains = true;
    public static volatile boolean enableCrossbowChain = true;
    public static volatile boolean enableTridentSpearChain = true;
    public static volatile boolean enableSophisticatedBackpackChains = true;
    public static volatile boolean enableTravelersBackpackChains = true;
    public static volatile boolean enableSimplySwordsChains = true;
    public static volatile boolean enableIceAndFireChains = true;
    public static volatile boolean enableDatapackChainExtensions = true;

    /**
     * isFamilyEnabled does not consult the branching fields; they are independent of the family
     * switches.
     */
    public static volatile boolean enableBranchingEvolutions = true;
    /**
     * The strategy is stored as a plain string, and nothing in this class checks it against a set
     * of strategy names.
     */
    public static volatile String branchingDefaultStrategy = "first";
    public static volatile boolean branchingUseDeterministicSeed = false;

    public static volatile boolean enableDebugLogging = false;
    public static volatile boolean verboseInspectDefault = false;
    public static volatile boolean enableNextEvolutionTooltip = true;
    public static volatile boolean showTooltipBlockReason = false;
    public static volatile boolean showTooltipBranchHint = false;
    /**
     * Assigning this name does not apply it; BalancePresets.applyIfNeeded must be called to write
     * the preset's numbers.
     */
    public static volatile String balancePreset = "custom"; // vanilla_like, progression_heavy, fast_track, custom

    public static volatile boolean enableTraits = false;
    /**
     * traitRollChance, corruptionBacklashChance and corruptionEpLossFraction have no clamp to the
     * range 0 to 1 in this class.
     */
    public static volatile int traitMaxTraits = 3;
    public static volatile double traitRollChance = 0.35;
    public static volatile boolean traitAllowReroll = false;

    public static volatile boolean enableToolSpecializations = false;
    public static volatile int toolSpecializationTierMaxEP = 5000;

    public static volatile boolean enableSetBonuses = false;
    public static volatile int setsRequiredPieces = 2;
    public static volatile double setsCrossFamilyPenalty = 1.0;

    public static volatile boolean enableMilestones = false;
    public static volatile boolean milestoneStrictMode = false;
    /**
     * Holds eight type names in one comma-separated string with no spaces.
     */
    public static volatile String milestoneAllowedTypes = "kill_count,biome,dimension,y_below,y_above,block_break_count,inside_structure,near_structure";

    public static volatile boolean enableContextEpModifiers = false;
    public static volatile double contextEpMaxStackedMultiplier = 10.0;

    public static volatile boolean enableAwakening = false;
    public static volatile int maxAwakenings = 5;
    public static volatile double awakeningEpGainBonusPerLevel = 0.08;
    public static volatile String awakeningScalingCurve = "linear";
    public static volatile double awakeningMaxGainMultiplier = 4.0;

    public static volatile boolean enableCorruptionMode = false;
    public static volatile double corruptionBacklashChance = 0.35;
    public static volatile double corruptionEpLossFraction = 0.2;
    /**
     * 100 ticks is five seconds at the standard 20 ticks per second.
     */
    public static volatile int corruptionEffectDurationTicks = 100;


    private GearRuntimeConfig() {}

    /**
     * Each default appears twice, in the initializer and here. A changed default must be edited in
     * both places, or a reset brings back the old value.
     */
    public static void resetToDefaults() {
        enableStatScaling = false;
        statScalingMeleeAmountMultiplier = 1.0;
        statScalingArmorAmountMultiplier = 1.0;
        killEpMultiplier = 1.0;
        miningEpMultiplier = 1.0;
        baseMiningEp = 2.0;
        enableAxeHarvestingEp = true;
        thresholdMultiplier = 1.0;
        enableArmorChains = true;
        allowVanillaToTensuraEvolution = true;
        enableGoldSilverArmorBranch = true;
        enableSwordAndAxeChains = true;
        enableToolChains = true;
        enableTensuraWeaponFamilyChains = true;
        enableBowChains = true;
        enableSpiderBowChains = true;
        enableCrossbowChain = true;
        enableTridentSpearChain = true;
        enableSophisticatedBackpackChains = true;
        enableTravelersBackpackChains = true;
        enableSimplySwordsChains = true;
        enableIceAndFireChains = true;
        enableDatapackChainExtensions = true;

        enableBranchingEvolutions = true;
        branchingDefaultStrategy = "first";
        branchingUseDeterministicSeed = false;

        enableDebugLogging = false;
        verboseInspectDefault = false;
        enableNextEvolutionTooltip = true;
        showTooltipBlockReason = false;
        showTooltipBranchHint = false;
        // Only the name returns to custom. The four preset-driven numbers get their defaults from
        // the assignments above, not from applying a preset.
        balancePreset = "custom";

        enableTraits = false;
        traitMaxTraits = 3;
        traitRollChance = 0.35;
        traitAllowReroll = false;

        enableToolSpecializations = false;
        toolSpecializationTierMaxEP = 5000;

        enableSetBonuses = false;
        setsRequiredPieces = 2;
        setsCrossFamilyPenalty = 1.0;

        enableMilestones = false;
        milestoneStrictMode = false;
        milestoneAllowedTypes = "kill_count,biome,dimension,y_below,y_above,block_break_count,inside_structure,near_structure";

        enableContextEpModifiers = false;
        contextEpMaxStackedMultiplier = 10.0;

        enableAwakening = false;
        maxAwakenings = 5;
        awakeningEpGainBonusPerLevel = 0.08;
        awakeningScalingCurve = "linear";
        awakeningMaxGainMultiplier = 4.0;

        enableCorruptionMode = false;
        corruptionBacklashChance = 0.35;
        corruptionEpLossFraction = 0.2;
        corruptionEffectDurationTicks = 100;
    }

    /**
     * The enum switch has no default, so it must list every GearEvolutionFamily constant to
     * compile. The gold and silver branch has its own flag: disabling enableArmorChains leaves an
     * item resolved to GOLD_SILVER_ARMOR_BRANCH enabled. NONE returns true, so items outside every
     * family are never blocked by these switches.
     */
    public static boolean isFamilyEnabled(ResourceLocation itemId) {
        return switch (GearEvolutionFamily.resolve(itemId)) {
            case ARMOR -> enableArmorChains;
            case GOLD_SILVER_ARMOR_BRANCH -> enableGoldSilverArmorBranch;
            case SWORD_AND_AXE -> enableSwordAndAxeChains;
            case TOOL -> enableToolChains;
            case TENSURA_WEAPON_FAMILY -> enableTensuraWeaponFamilyChains;
            case BOW -> enableBowChains;
            case SPIDER_BOW -> enableSpiderBowChains;
            case CROSSBOW -> enableCrossbowChain;
            case TRIDENT_SPEAR -> enableTridentSpearChain;
            case SOPHISTICATED_BACKPACK -> enableSophisticatedBackpackChains;
            case TRAVELERS_BACKPACK -> enableTravelersBackpackChains;
            case SIMPLY_SWORDS -> enableSimplySwordsChains;
            case ICE_AND_FIRE -> enableIceAndFireChains;
            case NONE -> true;
        };
    }

}
