/*
 * Holds the fixed choice lists and small pure helpers for the config screen. The helpers trim
 * free-text milestone input, hide one setting from players, build tooltip translation keys, keep
 * an unrecognized stored value selectable, and flag values outside a list.
 */
package dev.jalritor.gearevolution.client.cloth;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;

final class GearEvolutionClothUiPolicy {
    static final List<String> BALANCE_PRESETS = List.of("custom", "vanilla_like", "progression_heavy", "fast_track");
    static final List<String> BRANCH_STRATEGIES = List.of("first", "deterministic_random", "weighted_random", "family_preference", "locked_by_tag");
    static final List<String> AWAKENING_CURVES = List.of("linear", "sqrt", "diminishing");

    private GearEvolutionClothUiPolicy() {
    }

    /**
     * A null value becomes an empty string, so callers always get a non-null trimmed result.
     */
    static String normalizeMilestoneAllowedTypes(String value) {
        return value == null ? "" : value.trim();
    }

    static boolean isPlayerVisibleSetting(String settingName) {
        // Every setting name is visible except traitAllowReroll.
        return !"traitAllowReroll".equals(settingName);
    }

    static String backpackTooltipKey(String option, GearEvolutionClothUi.Presentation presentation) {
        return "config.gearevolution." + option + ".tooltip." + presentation.tooltipSuffix();
    }

    /**
     * A non-blank current value missing from allowed is put first. For example, allowed [linear,
     * sqrt] with current "cubic" gives [cubic, linear, sqrt]. A null, blank or already listed
     * value returns the same list.
     */
    static List<String> withCurrentValue(List<String> allowed, String current) {
        if (current == null || current.isBlank() || allowed.contains(current)) {
            return allowed;
        }
        return Stream.concat(Stream.of(current), allowed.stream()).distinct().toList();
    }

    /**
     * The result is empty only when value is in allowed. Otherwise it carries one translatable
     * invalid-choice message.
     */
    static Optional<Component> choiceError(List<String> allowed, String value) {
        return allowed.contains(value) ? Optional.empty() : Optional.of(Component.translatable("config.gearevolution.invalid_choice"));
    }
}
