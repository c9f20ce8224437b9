// Stand-in for Cloth Config: one entry of a config screen with its label, value, default, tooltip and save consumer.
package me.shedaniel.clothconfig2.api;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public abstract class AbstractConfigListEntry<T> {
    private final Component fieldName;
    private final T defaultValue;
    private final List<Component> tooltip;
    private final Consumer<T> saveConsumer;
    private T value;

    /** defaultValue and saveConsumer may be null (no reset value, nothing saved). */
    protected AbstractConfigListEntry(Component fieldName, T value, T defaultValue, List<Component> tooltip,
                                      Consumer<T> saveConsumer) {
        this.fieldName = fieldName;
        this.value = value;
        this.defaultValue = defaultValue;
        this.tooltip = List.copyOf(tooltip);
        this.saveConsumer = saveConsumer;
    }

    public Component getFieldName() {
        return fieldName;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    /** Parses text the way the entry's widget would accept it; bad text throws IllegalArgumentException. */
    public abstract void setValueFromText(String text);

    public Optional<T> getDefaultValue() {
        return Optional.ofNullable(defaultValue);
    }

    public void resetToDefault() {
        if (defaultValue != null) {
            value = defaultValue;
        }
    }

    public List<Component> getTooltip() {
        return tooltip;
    }

    /** An error blocks saving the screen, as Cloth disables its save button. */
    public Optional<Component> getError() {
        return Optional.empty();
    }

    public void save() {
        if (saveConsumer != null) {
            saveConsumer.accept(value);
        }
    }
}
