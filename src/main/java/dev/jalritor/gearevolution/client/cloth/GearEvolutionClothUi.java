/*
 * Builds the mod's Cloth Config settings screen from a snapshot of the static GearRuntimeConfig
 * fields and carries the user's edits back. Values.fromRuntime copies each runtime field into a
 * mutable holder. fill seeds each entry from that holder and gives it a save consumer that writes
 * only into the holder. applyToRuntime then copies the holder back into GearRuntimeConfig, so a
 * caller must run it after Cloth has run the consumers before any edit takes effect. fill spreads
 * the entries over five categories and puts a gold server notice at the top of four of them when
 * the client is connected to a remote server.
 */
package dev.jalritor.gearevolution.client.cloth;

import dev.jalritor.gearevolution.config.GearRuntimeConfig;

import java.util.List;
import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Shared Cloth Config integration.
 */
public final class GearEvolutionClothUi {
    /**
     * Chooses platform-specific wording. Here a constant is only passed to
     * GearEvolutionClothUiPolicy.backpackTooltipKey for the two backpack toggles, and the one- and
     * two-argument fill overloads always pass NEOFORGE.
     */
    public enum Presentation {
        NEOFORGE("neoforge"),
        FABRIC("fabric");

        /**
         * Lowercase label fixed per constant, read through the package-private accessor below.
         */
        private final String tooltipSuffix;

        Presentation(String tooltipSuffix) { this.tooltipSuffix = tooltipSuffix; }

        String tooltipSuffix() { return tooltipSuffix; }
    }

    /**
     * Mutable holder with one field for each GearRuntimeConfig setting this screen edits. The save
     * consumers in fill write into an instance, not into GearRuntimeConfig. Edits therefore stay
     * local until applyToRuntime runs, and a caller that drops the instance without calling it
     * leaves the runtime settings untouched.
     */
    public static final class Values {
        /**
         * Fields are grouped as general EP and scaling, chains and branching, debug and tooltips,
         * then loadout and progression. The screen's tabs do not follow this grouping exactly:
         * balancePreset, for example, is listed with loadout here but shown in the general tab.
         */
        public boolean enableStatScaling;
        public double statScalingMeleeAmountMultiplier;
        public double statScalingArmorAmountMultiplier;
        public double killEpMultiplier;
        public double miningEpMultiplier;
        public double baseMiningEp;
        public boolean enableAxeHarvestingEp;
        public double thresholdMultiplier;

        public boolean enableArmorChains;
        public boolean allowVanillaToTensuraEvolution;
        public boolean enableGoldSilverArmorBranch;
        public boolean enableSwordAndAxeChains;
        public boolean enableToolChains;
        public boolean enableTensuraWeaponFamilyChains;
        public boolean enableBowChains;
        public boolean enableSpiderBowChains;
        public boolean enableCrossbowChain;
        public boolean enableTridentSpearChain;
        public boolean enableSophisticatedBackpackChains;
        public boolean enableTravelersBackpackChains;
        public boolean enableSimplySwordsChains;
        public boolean enableIceAndFireChains;
        public boolean enableDatapackChainExtensions;
        public boolean enableBranchingEvolutions;
        /**
         * Kept as free text. The screen's selector trims and lower-cases it before display, falls
         * back to "first" when it is null or blank, and on save stores whichever option was
         * picked.
         */
        public String branchingDefaultStrategy;
        public boolean branchingUseDeterministicSeed;

        public boolean enableDebugLogging;
        public boolean verboseInspectDefault;
        public boolean enableNextEvolutionTooltip;
        public boolean showTooltipBlockReason;
        public boolean showTooltipBranchHint;

        /**
         * Handled by the screen like branchingDefaultStrategy, but falls back to "custom" when
         * null or blank.
         */
        public String balancePreset;
        public boolean enableTraits;
        public int traitMaxTraits;
        public double traitRollChance;
        public boolean traitAllowReroll;
        public boolean enableToolSpecializations;
        public int toolSpecializationTierMaxEP;
        public boolean enableSetBonuses;
        public int setsRequiredPieces;
        public double setsCrossFamilyPenalty;
        public boolean enableMilestones;
        public boolean milestoneStrictMode;
        /**
         * Comma-separated text. A null value is shown in the screen as the full default list, and
         * saved text passes through the policy's normalizeMilestoneAllowedTypes before it lands
         * here.
         */
        public String milestoneAllowedTypes;
        public boolean enableContextEpModifiers;
        public double contextEpMaxStackedMultiplier;
        public boolean enableAwakening;
        public int maxAwakenings;
        public double awakeningEpGainBonusPerLevel;
        /**
         * Handled by the same selector path as the other string choices, falling back to "linear"
         * when null or blank.
         */
        public String awakeningScalingCurve;
        public double awakeningMaxGainMultiplier;
        public boolean enableCorruptionMode;
        public double corruptionBacklashChance;
        public double corruptionEpLossFraction;
        /**
         * Measured in game ticks. The screen bounds it to 20..6000, which at Minecraft's 20 ticks
         * per second is 1 to 300 seconds; the reset value of 100 is 5 seconds.
         */
        public int corruptionEffectDurationTicks;

        /**
         * Private, so instances come from fromRuntime and every field starts from the live runtime
         * value rather than from Java's false, 0 or null.
         */
        private Values() {}

        /**
         * Captures the runtime settings as they are at the moment of the call; later writes to
         * GearRuntimeConfig do not show up in the returned object. String fields share references
         * with the runtime, which is harmless because String is immutable.
         */
        public static Values fromRuntime() {
            Values v = new Values();
            // Each field assigned here must also be written back in applyToRuntime and given an
            // entry in fill. A field that is missing from applyToRuntime would have its edits
            // dropped, and one missing from fill would simply pass through unchanged.
            v.enableStatScaling = GearRuntimeConfig.enableStatScaling;
            v.statScalingMeleeAmountMultiplier = GearRuntimeConfig.statScalingMeleeAmountMultiplier;
            v.statScalingArmorAmountMultiplier = GearRuntimeConfig.statScalingArmorAmountMultiplier;
            v.killEpMultiplier = GearRuntimeConfig.killEpMultiplier;
            v.miningEpMultiplier = GearRuntimeConfig.miningEpMultiplier;
            v.baseMiningEp = GearRuntimeConfig.baseMiningEp;
            v.enableAxeHarvestingEp = GearRuntimeConfig.enableAxeHarvestingEp;
            v.thresholdMultiplier = GearRuntimeConfig.thresholdMultiplier;

            v.enableArmorChains = GearRuntimeConfig.enableArmorChains;
            v.allowVanillaToTensuraEvolution = GearRuntimeConfig.allowVanillaToTensuraEvolution;
            v.enableGoldSilverArmorBranch = GearRuntimeConfig.enableGoldSilverArmorBranch;
            v.enableSwordAndAxeChains = GearRuntimeConfig.enableSwordAndAxeChains;
            v.enableToolChains = GearRuntimeConfig.enableToolChains;
            v.enableTensuraWeaponFamilyChains = GearRuntimeConfig.enableTensuraWeaponFamilyChains;
            v.enableBowChains = GearRuntimeConfig.enableBowChains;
            v.enableSpiderBowChains = GearRuntimeConfig.enableSpiderBowChains;
            v.enableCrossbowChain = GearRuntimeConfig.enableCrossbowChain;
            v.enableTridentSpearChain = GearRuntimeConfig.enableTridentSpearChain;
            v.enableSophisticatedBackpackChains = GearRuntimeConfig.enableSophisticatedBackpackChains;
            v.enableTravelersBackpackChains = GearRuntimeConfig.enableTravelersBackpackChains;
            v.enableSimplySwordsChains = GearRuntimeConfig.enableSimplySwordsChains;
            v.enableIceAndFireChains = GearRuntimeConfig.enableIceAndFireChains;
            v.enableDatapackChainExtensions = GearRuntimeConfig.enableDatapackChainExtensions;
            v.enableBranchingEvolutions = GearRuntimeConfig.enableBranchingEvolutions;
            v.branchingDefaultStrategy = GearRuntimeConfig.branchingDefaultStrategy;
            v.branchingUseDeterministicSeed = GearRuntimeConfig.branchingUseDeterministicSeed;

            v.enableDebugLogging = GearRuntimeConfig.enableDebugLogging;
            v.verboseInspectDefault = GearRuntimeConfig.verboseInspectDefault;
            v.enableNextEvolutionTooltip = GearRuntimeConfig.enableNextEvolutionTooltip;
            v.showTooltipBlockReason = GearRuntimeConfig.showTooltipBlockReason;
            v.showTooltipBranchHint = GearRuntimeConfig.showTooltipBranchHint;

            v.balancePreset = GearRuntimeConfig.balancePreset;
            v.enableTraits = GearRuntimeConfig.enableTraits;
            v.traitMaxTraits = GearRuntimeConfig.traitMaxTraits;
            v.traitRollChance = GearRuntimeConfig.traitRollChance;
            v.traitAllowReroll = GearRuntimeConfig.traitAllowReroll;
            v.enableToolSpecializations = GearRuntimeConfig.enableToolSpecializations;
            v.toolSpecializationTierMaxEP = GearRuntimeConfig.toolSpecializationTierMaxEP;
            v.enableSetBonuses = GearRuntimeConfig.enableSetBonuses;
            v.setsRequiredPieces = GearRuntimeConfig.setsRequiredPieces;
            v.setsCrossFamilyPenalty = GearRuntimeConfig.setsCrossFamilyPenalty;
            v.enableMilestones = GearRuntimeConfig.enableMilestones;
            v.milestoneStrictMode = GearRuntimeConfig.milestoneStrictMode;
            v.milestoneAllowedTypes = GearRuntimeConfig.milestoneAllowedTypes;
            v.enableContextEpModifiers = GearRuntimeConfig.enableContextEpModifiers;
            v.contextEpMaxStackedMultiplier = GearRuntimeConfig.contextEpMaxStackedMultiplier;
            v.enableAwakening = GearRuntimeConfig.enableAwakening;
            v.maxAwakenings = GearRuntimeConfig.maxAwakenings;
            v.awakeningEpGainBonusPerLevel = GearRuntimeConfig.awakeningEpGainBonusPerLevel;
            v.awakeningScalingCurve = GearRuntimeConfig.awakeningScalingCurve;
            v.awakeningMaxGainMultiplier = GearRuntimeConfig.awakeningMaxGainMultiplier;
            v.enableCorruptionMode = GearRuntimeConfig.enableCorruptionMode;
            v.corruptionBacklashChance = GearRuntimeConfig.corruptionBacklashChance;
            v.corruptionEpLossFraction = GearRuntimeConfig.corruptionEpLossFraction;
            v.corruptionEffectDurationTicks = GearRuntimeConfig.corruptionEffectDurationTicks;
            return v;
        }

        /**
         * Writes every field back into the static runtime config in one pass, and does no range
         * checking itself; the only bounds in this class are those on the UI entries. A field with
         * no entry in the screen, such as traitAllowReroll when the policy hides it, is written
         * back with its snapshot value, so for that field the round trip changes nothing.
         */
        public void applyToRuntime() {
            GearRuntimeConfig.enableStatScaling = enableStatScaling;
            GearRuntimeConfig.statScalingMeleeAmountMultiplier = statScalingMeleeAmountMultiplier;
            GearRuntimeConfig.statScalingArmorAmountMultiplier = statScalingArmorAmountMultiplier;
            GearRuntimeConfig.killEpMultiplier = killEpMultiplier;
            GearRuntimeConfig.miningEpMultiplier = miningEpMultiplier;
            GearRuntimeConfig.baseMiningEp = baseMiningEp;
            GearRuntimeConfig.enableAxeHarvestingEp = enableAxeHarvestingEp;
            GearRuntimeConfig.thresholdMultiplier = thresholdMultiplier;

            GearRuntimeConfig.enableArmorChains = enableArmorChains;
            GearRuntimeConfig.allowVanillaToTensuraEvolution = allowVanillaToTensuraEvolution;
            GearRuntimeConfig.enableGoldSilverArmorBranch = enableGoldSilverArmorBranch;
            GearRuntimeConfig.enableSwordAndAxeChains = enableSwordAndAxeChains;
            GearRuntimeConfig.enableToolChains = enableToolChains;
            GearRuntimeConfig.enableTensuraWeaponFamilyChains = enableTensuraWeaponFamilyChains;
            GearRuntimeConfig.enableBowChains = enableBowChains;
            GearRuntimeConfig.enableSpiderBowChains = enableSpiderBowChains;
            GearRuntimeConfig.enableCrossbowChain = enableCrossbowChain;
            GearRuntimeConfig.enableTridentSpearChain = enableTridentSpearChain;
            GearRuntimeConfig.enableSophisticatedBackpackChains = enableSophisticatedBackpackChains;
            GearRuntimeConfig.enableTravelersBackpackChains = enableTravelersBackpackChains;
            GearRuntimeConfig.enableSimplySwordsChains = enableSimplySwordsChains;
            GearRuntimeConfig.enableIceAndFireChains = enableIceAndFireChains;
            GearRuntimeConfig.enableDatapackChainExtensions = enableDatapackChainExtensions;
            GearRuntimeConfig.enableBranchingEvolutions = enableBranchingEvolutions;
            GearRuntimeConfig.branchingDefaultStrategy = branchingDefaultStrategy;
            GearRuntimeConfig.branchingUseDeterministicSeed = branchingUseDeterministicSeed;

            GearRuntimeConfig.enableDebugLogging = enableDebugLogging;
            GearRuntimeConfig.verboseInspectDefault = verboseInspectDefault;
            GearRuntimeConfig.enableNextEvolutionTooltip = enableNextEvolutionTooltip;
            GearRuntimeConfig.showTooltipBlockReason = showTooltipBlockReason;
            GearRuntimeConfig.showTooltipBranchHint = showTooltipBranchHint;

            // The loadout and progression values, including the ints traitMaxTraits,
            // toolSpecializationTierMaxEP, setsRequiredPieces, maxAwakenings and
            // corruptionEffectDurationTicks, are copied as they are, without clamping.
            GearRuntimeConfig.balancePreset = balancePreset;
            GearRuntimeConfig.enableTraits = enableTraits;
            GearRuntimeConfig.traitMaxTraits = traitMaxTraits;
            GearRuntimeConfig.traitRollChance = traitRollChance;
            GearRuntimeConfig.traitAllowReroll = traitAllowReroll;
            GearRuntimeConfig.enableToolSpecializations = enableToolSpecializations;
            GearRuntimeConfig.toolSpecializationTierMaxEP = toolSpecializationTierMaxEP;
            GearRuntimeConfig.enableSetBonuses = enableSetBonuses;
            GearRuntimeConfig.setsRequiredPieces = setsRequiredPieces;
            GearRuntimeConfig.setsCrossFamilyPenalty = setsCrossFamilyPenalty;
            GearRuntimeConfig.enableMilestones = enableMilestones;
            GearRuntimeConfig.milestoneStrictMode = milestoneStrictMode;
            GearRuntimeConfig.milestoneAllowedTypes = milestoneAllowedTypes;
            GearRuntimeConfig.enableContextEpModifiers = enableContextEpModifiers;
            GearRuntimeConfig.contextEpMaxStackedMultiplier = contextEpMaxStackedMultiplier;
            GearRuntimeConfig.enableAwakening = enableAwakening;
            GearRuntimeConfig.maxAwakenings = maxAwakenings;
            GearRuntimeConfig.awakeningEpGainBonusPerLevel = awakeningEpGainBonusPerLevel;
            GearRuntimeConfig.awakeningScalingCurve = awakeningScalingCurve;
            GearRuntimeConfig.awakeningMaxGainMultiplier = awakeningMaxGainMultiplier;
            GearRuntimeConfig.enableCorruptionMode = enableCorruptionMode;
            GearRuntimeConfig.corruptionBacklashChance = corruptionBacklashChance;
            GearRuntimeConfig.corruptionEpLossFraction = corruptionEpLossFraction;
            GearRuntimeConfig.corruptionEffectDurationTicks = corruptionEffectDurationTicks;
        }
    }

    /**
     * Only static members, so the class is never instantiated.
     */
    private GearEvolutionClothUi() {}

    /**
     * Convenience overload that takes a fresh runtime snapshot and NEOFORGE wording. The snapshot
     * is made inside this call, and the caller receives no reference to it.
     */
    public static void fill(ConfigBuilder builder) {
        fill(builder, Values.fromRuntime(), Presentation.NEOFORGE);
    }

    /**
     * Uses the caller's holder, so the caller can call v.applyToRuntime once Cloth has run the
     * save consumers. Wording is fixed to NEOFORGE.
     */
    public static void fill(ConfigBuilder builder, Values v) {
        fill(builder, v, Presentation.NEOFORGE);
    }

    /**
     * Entries appear in each tab in the order their addEntry calls run. Every entry's starting
     * value is read from v and its save consumer writes only to v. Because categories come from
     * getOrCreateCategory, calling fill twice on the same builder appends a second copy of every
     * entry to the same tabs.
     */
    public static void fill(ConfigBuilder builder, Values v, Presentation presentation) {
        ConfigEntryBuilder eb = builder.entryBuilder();
        // Checked once and reused by all four notices, so the tabs stay consistent even if the
        // connection state changes while the screen is being built.
        boolean onRemoteServer = isConnectedToRemoteServer();

        // General tab: stat scaling, EP gain rates, the evolution threshold multiplier and the
        // balance preset.
        ConfigCategory general = builder.getOrCreateCategory(Component.translatable("config.gearevolution.category.general"));
        // Added before any setting, so when present the notice is the first line of the tab.
        addServerNotice(general, eb, onRemoteServer);
        // The reset value is false, not the snapshot value, so the reset button always turns stat
        // scaling off.
        general.addEntry(eb.startBooleanToggle(Component.translatable("config.gearevolution.enableStatScaling"), v.enableStatScaling)
                .setDefaultValue(false)
                .setTooltip(Component.translatable("config.gearevolution.enableStatScaling.tooltip"))
                .setSaveConsumer(x -> v.enableStatScaling = x)
                .build());
        // Bounded to 0..10 with a reset value of 1.0. The armor multiplier below uses the same
        // bounds.
        general.addEntry(eb.startDoubleField(Component.translatable("config.gearevolution.statScalingMeleeAmountMultiplier"), v.statScalingMeleeAmountMultiplier)
                .setDefaultValue(1.0).setMin(0.0).setMax(10.0)
                .setTooltip(Component.translatable("config.gearevolution.statScalingMeleeAmountMultiplier.tooltip"))
                .setSaveConsumer(x -> v.statScalingMeleeAmountMultiplier = x)
                .build());
        general.addEntry(eb.startDoubleField(Component.translatable("config.gearevolution.statScalingArmorAmountMultiplier"), v.statScalingArmorAmountMultiplier)
                .setDefaultValue(1.0).setMin(0.0).setMax(10.0)
                .setTooltip(Component.translatable("config.gearevolution.statScalingArmorAmountMultiplier.tooltip"))
                .setSaveConsumer(x -> v.statScalingArmorAmountMultiplier = x)
                .build());
        // Kill and mining EP multipliers share a wider 0..100 range, each resetting to 1.0.
        general.addEntry(eb.startDoubleField(Component.translatable("config.gearevolution.killEpMultiplier"), v.killEpMultiplier)
                .setDefaultValue(1.0).setMin(0.0).setMax(100.0)
                .setTooltip(Component.translatable("config.gearevolution.killEpMultiplier.tooltip"))
                .setSaveConsumer(x -> v.killEpMultiplier = x)
                .build());
        general.addEntry(eb.startDoubleField(Component.translatable("config.gearevolution.miningEpMultiplier"), v.miningEpMultiplier)
                .setDefaultValue(1.0).setMin(0.0).setMax(100.0)
                .setTooltip(Component.translatable("config.gearevolution.miningEpMultiplier.tooltip"))
                .setSaveConsumer(x -> v.miningEpMultiplier = x)
                .build());
        // The translation key spells "baseMiningEP" while the field is baseMiningEp. Label and
        // tooltip entries in the language files must match the key spelling, not the field name.
        general.addEntry(eb.startDoubleField(Component.translatable("config.gearevolution.baseMiningEP"), v.baseMiningEp)
                .setDefaultValue(2.0).setMin(0.0).setMax(1000.0)
                .setTooltip(Component.translatable("config.gearevolution.baseMiningEP.tooltip"))
                .setSaveConsumer(x -> v.baseMiningEp = x)
                .build());
        // The helper form builds both the label and tooltip keys from the key string, with a reset
        // value of true.
        general.addEntry(bool(eb, "enableAxeHarvestingEp", v.enableAxeHarvestingEp, true, b -> v.enableAxeHarvestingEp = b));
        // Unlike the other multipliers, the minimum is 0.1, so zero cannot be entered for the
        // threshold multiplier.
        general.addEntry(eb.startDoubleField(Component.translatable("config.gearevolution.thresholdMultiplier"), v.thresholdMultiplier)
                .setDefaultValue(1.0).setMin(0.1).setMax(10.0)
                .setTooltip(Component.translatable("config.gearevolution.thresholdMultiplier.tooltip"))
                .setSaveConsumer(x -> v.thresholdMultiplier = x)
                .build());
        // Options come from the policy's BALANCE_PRESETS combined with the current value, and
        // "custom" replaces a null or blank stored preset.
        general.addEntry(choice(eb, "balancePreset", v.balancePreset, "custom", GearEvolutionClothUiPolicy.BALANCE_PRESETS, x -> v.balancePreset = x));

        // Chains tab: every family toggle resets to true. Among the toggles here, only
        // branchingUseDeterministicSeed resets to false.
        ConfigCategory chains = builder.getOrCreateCategory(Component.translatable("config.gearevolution.category.chainsAndBranching"));
        addServerNotice(chains, eb, onRemoteServer);
        chains.addEntry(bool(eb, "enableArmorChains", v.enableArmorChains, true, b -> v.enableArmorChains = b));
        chains.addEntry(bool(eb, "enableGoldSilverArmorBranch", v.enableGoldSilverArmorBranch, true, b -> v.enableGoldSilverArmorBranch = b));
        chains.addEntry(bool(eb, "allowVanillaToTensuraEvolution", v.allowVanillaToTensuraEvolution, true, b -> v.allowVanillaToTensuraEvolution = b));
        chains.addEntry(bool(eb, "enableSwordAndAxeChains", v.enableSwordAndAxeChains, true, b -> v.enableSwordAndAxeChains = b));
        chains.addEntry(bool(eb, "enableToolChains", v.enableToolChains, true, b -> v.enableToolChains = b));
        chains.addEntry(bool(eb, "enableTensuraWeaponFamilyChains", v.enableTensuraWeaponFamilyChains, true, b -> v.enableTensuraWeaponFamilyChains = b));
        chains.addEntry(bool(eb, "enableBowChains", v.enableBowChains, true, b -> v.enableBowChains = b));
        chains.addEntry(bool(eb, "enableSpiderBowChains", v.enableSpiderBowChains, true, b -> v.enableSpiderBowChains = b));
        chains.addEntry(bool(eb, "enableCrossbowChain", v.enableCrossbowChain, true, b -> v.enableCrossbowChain = b));
        chains.addEntry(bool(eb, "enableTridentSpearChain", v.enableTridentSpearChain, true, b -> v.enableTridentSpearChain = b));
        // Uses the bool overload that takes an explicit tooltip key. The key comes from
        // backpackTooltipKey with the presentation, and this and the next entry are the only
        // places the presentation reaches. The label key is still built from the key string.
        chains.addEntry(bool(eb, "enableSophisticatedBackpackChains",
                GearEvolutionClothUiPolicy.backpackTooltipKey("enableSophisticatedBackpackChains", presentation),
                v.enableSophisticatedBackpackChains, true, b -> v.enableSophisticatedBackpackChains = b));
        chains.addEntry(bool(eb, "enableTravelersBackpackChains",
                GearEvolutionClothUiPolicy.backpackTooltipKey("enableTravelersBackpackChains", presentation),
                v.enableTravelersBackpackChains, true, b -> v.enableTravelersBackpackChains = b));
        chains.addEntry(bool(eb, "enableSimplySwordsChains", v.enableSimplySwordsChains, true, b -> v.enableSimplySwordsChains = b));
        chains.addEntry(bool(eb, "enableIceAndFireChains", v.enableIceAndFireChains, true, b -> v.enableIceAndFireChains = b));
        chains.addEntry(bool(eb, "enableDatapackChainExtensions", v.enableDatapackChainExtensions, true, b -> v.enableDatapackChainExtensions = b));
        chains.addEntry(eb.startBooleanToggle(Component.translatable("config.gearevolution.enableBranchingEvolutions"), v.enableBranchingEvolutions)
                .setDefaultValue(true)
                .setTooltip(Component.translatable("config.gearevolution.enableBranchingEvolutions.tooltip"))
                .setSaveConsumer(x -> v.enableBranchingEvolutions = x)
                .build());
        // Options come from BRANCH_STRATEGIES combined with the current value, with "first"
        // replacing a null or blank stored strategy.
        chains.addEntry(choice(eb, "branchingDefaultStrategy", v.branchingDefaultStrategy, "first", GearEvolutionClothUiPolicy.BRANCH_STRATEGIES, x -> v.branchingDefaultStrategy = x));
        chains.addEntry(eb.startBooleanToggle(Component.translatable("config.gearevolution.branchingUseDeterministicSeed"), v.branchingUseDeterministicSeed)
                .setDefaultValue(false)
                .setTooltip(Component.translatable("config.gearevolution.branchingUseDeterministicSeed.tooltip"))
                .setSaveConsumer(x -> v.branchingUseDeterministicSeed = x)
                .build());

        // Loadout tab: traits, tool specializations and set bonuses, each feature toggle resetting
        // to false.
        ConfigCategory loadout = builder.getOrCreateCategory(Component.translatable("config.gearevolution.category.loadoutFeatures"));
        addServerNotice(loadout, eb, onRemoteServer);
        loadout.addEntry(eb.startBooleanToggle(Component.translatable("config.gearevolution.enableTraits"), v.enableTraits)
                .setDefaultValue(false)
                .setTooltip(Component.translatable("config.gearevolution.enableTraits.tooltip"))
                .setSaveConsumer(x -> v.enableTraits = x)
                .build());
        // Integer field bounded to 1..16 with a reset value of 3, so the trait cap can never be
        // set to zero from here.
        loadout.addEntry(eb.startIntField(Component.translatable("config.gearevolution.traitMaxTraits"), v.traitMaxTraits)
                .setDefaultValue(3).setMin(1).setMax(16)
                .setTooltip(Component.translatable("config.gearevolution.traitMaxTraits.tooltip"))
                .setSaveConsumer(x -> v.traitMaxTraits = x)
                .build());
        // A probability in 0..1, resetting to 0.35.
        loadout.addEntry(eb.startDoubleField(Component.translatable("config.gearevolution.traitRollChance"), v.traitRollChance)
                .setDefaultValue(0.35).setMin(0.0).setMax(1.0)
                .setTooltip(Component.translatable("config.gearevolution.traitRollChance.tooltip"))
                .setSaveConsumer(x -> v.traitRollChance = x)
                .build());
        // Added only when the policy reports the setting as player-visible. When it is hidden, no
        // save consumer exists, so v.traitAllowReroll keeps its snapshot value and applyToRuntime
        // writes that value back unchanged.
        if (GearEvolutionClothUiPolicy.isPlayerVisibleSetting("traitAllowReroll")) {
            loadout.addEntry(eb.startBooleanToggle(Component.translatable("config.gearevolution.traitAllowReroll"), v.traitAllowReroll)
                    .setDefaultValue(false)
                    .setTooltip(Component.translatable("config.gearevolution.traitAllowReroll.tooltip"))
                    .setSaveConsumer(x -> v.traitAllowReroll = x)
                    .build());
        }
        loadout.addEntry(eb.startBooleanToggle(Component.translatable("config.gearevolution.enableToolSpecializations"), v.enableToolSpecializations)
                .setDefaultValue(false)
                .setTooltip(Component.translatable("config.gearevolution.enableToolSpecializations.tooltip"))
                .setSaveConsumer(x -> v.enableToolSpecializations = x)
                .build());
        // Bounded to 0..100000 with a reset value of 5000.
        loadout.addEntry(eb.startIntField(Component.translatable("config.gearevolution.toolSpecializationTierMaxEP"), v.toolSpecializationTierMaxEP)
                .setDefaultValue(5000).setMin(0).setMax(100000)
                .setTooltip(Component.translatable("config.gearevolution.toolSpecializationTierMaxEP.tooltip"))
                .setSaveConsumer(x -> v.toolSpecializationTierMaxEP = x)
                .build());
        loadout.addEntry(eb.startBooleanToggle(Component.translatable("config.gearevolution.enableSetBonuses"), v.enableSetBonuses)
                .setDefaultValue(false)
                .setTooltip(Component.translatable("config.gearevolution.enableSetBonuses.tooltip"))
                .setSaveConsumer(x -> v.enableSetBonuses = x)
                .build());
        // Bounded to 1..4 with a reset value of 2.
        loadout.addEntry(eb.startIntField(Component.translatable("config.gearevolution.setsRequiredPieces"), v.setsRequiredPieces)
                .setDefaultValue(2).setMin(1).setMax(4)
                .setTooltip(Component.translatable("config.gearevolution.setsRequiredPieces.tooltip"))
                .setSaveConsumer(x -> v.setsRequiredPieces = x)
                .build());
        // Bounded to 0..1 with a reset value of 1.0.
        loadout.addEntry(eb.startDoubleField(Component.translatable("config.gearevolution.setsCrossFamilyPenalty"), v.setsCrossFamilyPenalty)
                .setDefaultValue(1.0).setMin(0.0).setMax(1.0)
                .setTooltip(Component.translatable("config.gearevolution.setsCrossFamilyPenalty.tooltip"))
                .setSaveConsumer(x -> v.setsCrossFamilyPenalty = x)
                .build());

        // Progression tab: milestones, awakening, corruption and context EP modifiers, in that
        // on-screen order.
        ConfigCategory progression = builder.getOrCreateCategory(Component.translatable("config.gearevolution.category.progressionAdvanced"));
        addServerNotice(progression, eb, onRemoteServer);
        progression.addEntry(eb.startBooleanToggle(Component.translatable("config.gearevolution.enableMilestones"), v.enableMilestones)
                .setDefaultValue(false)
                .setTooltip(Component.translatable("config.gearevolution.enableMilestones.tooltip"))
                .setSaveConsumer(x -> v.enableMilestones = x)
                .build());
        progression.addEntry(eb.startBooleanToggle(Component.translatable("config.gearevolution.milestoneStrictMode"), v.milestoneStrictMode)
                .setDefaultValue(false)
                .setTooltip(Component.translatable("config.gearevolution.milestoneStrictMode.tooltip"))
                .setSaveConsumer(x -> v.milestoneStrictMode = x)
                .build());
        // A null stored list is shown as the full default list, so the field never starts from
        // null; a blank string, however, is shown as it is. Saved text passes through
        // normalizeMilestoneAllowedTypes before reaching v. The same default list appears again in
        // setDefaultValue, so both literals must be changed together.
        progression.addEntry(eb.startStrField(Component.translatable("config.gearevolution.milestoneAllowedTypes"), v.milestoneAllowedTypes == null
                        ? "kill_count,biome,dimension,y_below,y_above,block_break_count,inside_structure,near_structure"
                        : v.milestoneAllowedTypes)
                .setDefaultValue("kill_count,biome,dimension,y_below,y_above,block_break_count,inside_structure,near_structure")
                .setTooltip(Component.translatable("config.gearevolution.milestoneAllowedTypes.tooltip"))
                .setSaveConsumer(x -> v.milestoneAllowedTypes = GearEvolutionClothUiPolicy.normalizeMilestoneAllowedTypes(x))
                .build());
        progression.addEntry(eb.startBooleanToggle(Component.translatable("config.gearevolution.enableAwakening"), v.enableAwakening)
                .setDefaultValue(false)
                .setTooltip(Component.translatable("config.gearevolution.enableAwakening.tooltip"))
                .setSaveConsumer(x -> v.enableAwakening = x)
                .build());
        // Bounded to 0..64 with a reset value of 5; zero is accepted.
        progression.addEntry(eb.startIntField(Component.translatable("config.gearevolution.maxAwakenings"), v.maxAwakenings)
                .setDefaultValue(5).setMin(0).setMax(64)
                .setTooltip(Component.translatable("config.gearevolution.maxAwakenings.tooltip"))
                .setSaveConsumer(x -> v.maxAwakenings = x)
                .build());
        // The per-level bonus is bounded to 0..1 with a reset value of 0.08.
        progression.addEntry(eb.startDoubleField(Component.translatable("config.gearevolution.awakeningEpGainBonusPerLevel"), v.awakeningEpGainBonusPerLevel)
                .setDefaultValue(0.08).setMin(0.0).setMax(1.0)
                .setTooltip(Component.translatable("config.gearevolution.awakeningEpGainBonusPerLevel.tooltip"))
                .setSaveConsumer(x -> v.awakeningEpGainBonusPerLevel = x)
                .build());
        // Options come from AWAKENING_CURVES combined with the current value, with "linear"
        // replacing a null or blank stored curve.
        progression.addEntry(choice(eb, "awakeningScalingCurve", v.awakeningScalingCurve, "linear", GearEvolutionClothUiPolicy.AWAKENING_CURVES, x -> v.awakeningScalingCurve = x));
        // Bounded to 0..100 with a reset value of 4.0.
        progression.addEntry(eb.startDoubleField(Component.translatable("config.gearevolution.awakeningMaxGainMultiplier"), v.awakeningMaxGainMultiplier)
                .setDefaultValue(4.0).setMin(0.0).setMax(100.0)
                .setTooltip(Component.translatable("config.gearevolution.awakeningMaxGainMultiplier.tooltip"))
                .setSaveConsumer(x -> v.awakeningMaxGainMultiplier = x)
                .build());
        progression.addEntry(eb.startBooleanToggle(Component.translatable("config.gearevolution.enableCorruptionMode"), v.enableCorruptionMode)
                .setDefaultValue(false)
                .setTooltip(Component.translatable("config.gearevolution.enableCorruptionMode.tooltip"))
                .setSaveConsumer(x -> v.enableCorruptionMode = x)
                .build());
        // A probability in 0..1, resetting to 0.35.
        progression.addEntry(eb.startDoubleField(Component.translatable("config.gearevolution.corruptionBacklashChance"), v.corruptionBacklashChance)
                .setDefaultValue(0.35).setMin(0.0).setMax(1.0)
                .setTooltip(Component.translatable("config.gearevolution.corruptionBacklashChance.tooltip"))
                .setSaveConsumer(x -> v.corruptionBacklashChance = x)
                .build());
        // Capped at 0.95 rather than 1.0, so a full-loss fraction cannot be entered here; the
        // reset value is 0.2.
        progression.addEntry(eb.startDoubleField(Component.translatable("config.gearevolution.corruptionEpLossFraction"), v.corruptionEpLossFraction)
                .setDefaultValue(0.2).setMin(0.0).setMax(0.95)
                .setTooltip(Component.translatable("config.gearevolution.corruptionEpLossFraction.tooltip"))
                .setSaveConsumer(x -> v.corruptionEpLossFraction = x)
                .build());
        // Example: the reset value of 100 ticks is 5 seconds, the minimum of 20 is 1 second and
        // the maximum of 6000 is 5 minutes.
        progression.addEntry(eb.startIntField(Component.translatable("config.gearevolution.corruptionEffectDurationTicks"), v.corruptionEffectDurationTicks)
                .setDefaultValue(100).setMin(20).setMax(6000)
                .setTooltip(Component.translatable("config.gearevolution.corruptionEffectDurationTicks.tooltip"))
                .setSaveConsumer(x -> v.corruptionEffectDurationTicks = x)
                .build());
        progression.addEntry(eb.startBooleanToggle(Component.translatable("config.gearevolution.enableContextEpModifiers"), v.enableContextEpModifiers)
                .setDefaultValue(false)
                .setTooltip(Component.translatable("config.gearevolution.enableContextEpModifiers.tooltip"))
                .setSaveConsumer(x -> v.enableContextEpModifiers = x)
                .build());
        // Bounded to 0..1000 with a reset value of 10.0.
        progression.addEntry(eb.startDoubleField(Component.translatable("config.gearevolution.contextEpMaxStackedMultiplier"), v.contextEpMaxStackedMultiplier)
                .setDefaultValue(10.0).setMin(0.0).setMax(1000.0)
                .setTooltip(Component.translatable("config.gearevolution.contextEpMaxStackedMultiplier.tooltip"))
                .setSaveConsumer(x -> v.contextEpMaxStackedMultiplier = x)
                .build());

        // addServerNotice is not called for this tab, so the debug and client settings never carry
        // the server notice.
        ConfigCategory debugClient = builder.getOrCreateCategory(Component.translatable("config.gearevolution.category.debugAndClient"));
        debugClient.addEntry(eb.startBooleanToggle(Component.translatable("config.gearevolution.enableDebugLogging"), v.enableDebugLogging)
                .setDefaultValue(false)
                .setTooltip(Component.translatable("config.gearevolution.enableDebugLogging.tooltip"))
                .setSaveConsumer(x -> v.enableDebugLogging = x)
                .build());
        debugClient.addEntry(eb.startBooleanToggle(Component.translatable("config.gearevolution.verboseInspectDefault"), v.verboseInspectDefault)
                .setDefaultValue(false)
                .setTooltip(Component.translatable("config.gearevolution.verboseInspectDefault.tooltip"))
                .setSaveConsumer(x -> v.verboseInspectDefault = x)
                .build());
        // The next-evolution tooltip resets to true, while the block-reason and branch-hint lines
        // reset to false.
        debugClient.addEntry(bool(eb, "enableNextEvolutionTooltip", v.enableNextEvolutionTooltip, true, b -> v.enableNextEvolutionTooltip = b));
        debugClient.addEntry(bool(eb, "showTooltipBlockReason", v.showTooltipBlockReason, false, b -> v.showTooltipBlockReason = b));
        debugClient.addEntry(bool(eb, "showTooltipBranchHint", v.showTooltipBranchHint, false, b -> v.showTooltipBranchHint = b));
    }

    /**
     * True only when a Minecraft client instance exists, a world is loaded and there is no
     * integrated singleplayer server. On the title screen the level is null, so the result is
     * false.
     */
    private static boolean isConnectedToRemoteServer() {
        // The catch covers any Throwable, Errors included, and returns false, so a failure here
        // leaves the notice out instead of stopping the screen from being built.
        try {
            Minecraft minecraft = Minecraft.getInstance();
            return minecraft != null && minecraft.level != null && !minecraft.hasSingleplayerServer();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Does nothing when not on a remote server; otherwise adds one gold, translatable text line to
     * the given category.
     */
    private static void addServerNotice(ConfigCategory category, ConfigEntryBuilder eb, boolean onRemoteServer) {
        if (onRemoteServer) {
            category.addEntry(eb.startTextDescription(
                            Component.translatable("config.gearevolution.server_notice").withStyle(ChatFormatting.GOLD))
                    .build());
        }
    }

    /**
     * Builds a string selector entry. The key gives the label config.gearevolution.<key> and the
     * tooltip config.gearevolution.<key>.tooltip, and save receives the selected option.
     */
    private static AbstractConfigListEntry<?> choice(ConfigEntryBuilder eb, String key, String value,
                                                     String defaultValue, List<String> allowed, Consumer<String> save) {
        // Null or blank falls back to defaultValue; anything else is trimmed and lower-cased, so "
        // Linear " becomes "linear". defaultValue itself is used as passed, without lower-casing.
        String current = value == null || value.isBlank() ? defaultValue : value.trim().toLowerCase();
        // The policy's withCurrentValue builds the option list from the allowed values and the
        // normalized current value, and the result is turned into the array that startSelector
        // takes.
        String[] options = GearEvolutionClothUiPolicy.withCurrentValue(allowed, current).toArray(String[]::new);
        // Each option's display name is looked up as config.gearevolution.choice.<option>, falling
        // back to the raw option text when there is no translation. The selector starts at the
        // normalized value, so an untouched entry hands that value to save, and a blank stored
        // value is saved as defaultValue.
        return eb.startSelector(Component.translatable("config.gearevolution." + key), options, current)
                .setDefaultValue(defaultValue)
                .setNameProvider(v -> Component.translatableWithFallback("config.gearevolution.choice." + v, v))
                .setTooltip(Component.translatable("config.gearevolution." + key + ".tooltip"))
                .setSaveConsumer(save)
                .build();
    }

    /**
     * Builds a boolean toggle whose label key is config.gearevolution.<key> and whose tooltip key
     * adds ".tooltip". For example, "enableBowChains" gives config.gearevolution.enableBowChains
     * and config.gearevolution.enableBowChains.tooltip.
     */
    private static AbstractConfigListEntry<?> bool(ConfigEntryBuilder eb, String key, boolean value,
                                                   boolean defaultValue, Consumer<Boolean> save) {
        return eb.startBooleanToggle(Component.translatable("config.gearevolution." + key), value)
                .setDefaultValue(defaultValue)
                .setTooltip(Component.translatable("config.gearevolution." + key + ".tooltip"))
                .setSaveConsumer(save)
                .build();
    }

    /**
     * Same as the other overload, except that tooltipKey is used exactly as given with no prefix
     * added, so the caller must pass the full translation key.
     */
    private static AbstractConfigListEntry<?> bool(ConfigEntryBuilder eb, String key, String tooltipKey,
                                                   boolean value, boolean defaultValue, Consumer<Boolean> save) {
        return eb.startBooleanToggle(Component.translatable("config.gearevolution." + key), value)
                .setDefaultValue(defaultValue)
                .setTooltip(Component.translatable(tooltipKey))
                .setSaveConsumer(save)
                .build();
    }
}
