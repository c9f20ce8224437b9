// Stand-in for Cloth Config: a decimal field entry; a value outside min/max is an error.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

public final class DoubleListEntry extends AbstractConfigListEntry<Double> {
    private final Double min;
    private final Double max;

    /** min and max may be null (unbounded). */
    public DoubleListEntry(Component fieldName, Double value, Double defaultValue, List<Component> tooltip,
                           Consumer<Double> saveConsumer, Double min, Double max) {
        super(fieldName, value, defaultValue, tooltip, saveConsumer);
        this.min = min;
        this.max = max;
    }

    public Optional<Double> getMin() {
        return Optional.ofNullable(min);
    }

    public Optional<Double> getMax() {
        return Optional.ofNullable(max);
    }

    @Override
    public void setValueFromText(String text) {
        // Cloth Config reports unparsable text as a not-valid-number error from getError; this
        // stub throws IllegalArgumentException instead and keeps the old value.
        try {
            setValue(Double.parseDouble(text.trim()));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a decimal number: " + text, e);
        }
    }

    @Override
    public Optional<Component> getError() {
        Double value = getValue();
        if (min != null && value < min) {
            return Optional.of(Component.translatable("text.cloth-config.error.too_small", min));
        }
        if (max != null && value > max) {
            return Optional.of(Component.translatable("text.cloth-config.error.too_large", max));
        }
        return Optional.empty();
    }
}
