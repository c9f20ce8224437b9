// Stand-in for Cloth Config: an integer field entry; a value outside min/max is an error.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

public final class IntegerListEntry extends AbstractConfigListEntry<Integer> {
    private final Integer min;
    private final Integer max;

    /** min and max may be null (unbounded). */
    public IntegerListEntry(Component fieldName, Integer value, Integer defaultValue, List<Component> tooltip,
                            Consumer<Integer> saveConsumer, Integer min, Integer max) {
        super(fieldName, value, defaultValue, tooltip, saveConsumer);
        this.min = min;
        this.max = max;
    }

    public Optional<Integer> getMin() {
        return Optional.ofNullable(min);
    }

    public Optional<Integer> getMax() {
        return Optional.ofNullable(max);
    }

    @Override
    public void setValueFromText(String text) {
        // Cloth Config reports unparsable text as a not-valid-number error from getError; this
        // stub throws IllegalArgumentException instead and keeps the old value.
        try {
            setValue(Integer.parseInt(text.trim()));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not an integer number: " + text, e);
        }
    }

    @Override
    public Optional<Component> getError() {
        Integer value = getValue();
        if (min != null && value < min) {
            return Optional.of(Component.translatable("text.cloth-config.error.too_small", min));
        }
        if (max != null && value > max) {
            return Optional.of(Component.translatable("text.cloth-config.error.too_large", max));
        }
        return Optional.empty();
    }
}
