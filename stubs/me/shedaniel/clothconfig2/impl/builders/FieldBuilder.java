// Stand-in for Cloth Config: the shared part of the entry builders.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.List;
import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

public abstract class FieldBuilder<T, E extends AbstractConfigListEntry<T>, SELF extends FieldBuilder<T, E, SELF>> {
    protected final Component fieldName;
    protected final T value;
    protected T defaultValue;
    protected List<Component> tooltip = List.of();
    protected Consumer<T> saveConsumer;

    protected FieldBuilder(Component fieldName, T value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    private SELF self() {
        return (SELF) this;
    }

    public SELF setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return self();
    }

    public SELF setTooltip(Component... tooltip) {
        this.tooltip = List.of(tooltip);
        return self();
    }

    public SELF setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return self();
    }

    public abstract E build();
}
