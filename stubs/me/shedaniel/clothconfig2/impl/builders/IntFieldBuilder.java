// Stand-in for Cloth Config: builds an integer field entry with optional bounds.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.gui.entries.IntegerListEntry;
import net.minecraft.network.chat.Component;

public final class IntFieldBuilder extends FieldBuilder<Integer, IntegerListEntry, IntFieldBuilder> {
    private Integer min;
    private Integer max;

    public IntFieldBuilder(Component fieldName, int value) {
        super(fieldName, value);
    }

    public IntFieldBuilder setMin(int min) {
        this.min = min;
        return this;
    }

    public IntFieldBuilder setMax(int max) {
        this.max = max;
        return this;
    }

    @Override
    public IntegerListEntry build() {
        return new IntegerListEntry(fieldName, value, defaultValue, tooltip, saveConsumer, min, max);
    }
}
