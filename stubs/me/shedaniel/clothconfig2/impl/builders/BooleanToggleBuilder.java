// Stand-in for Cloth Config: builds a boolean toggle entry.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry;
import net.minecraft.network.chat.Component;

public final class BooleanToggleBuilder extends FieldBuilder<Boolean, BooleanListEntry, BooleanToggleBuilder> {
    public BooleanToggleBuilder(Component fieldName, boolean value) {
        super(fieldName, value);
    }

    @Override
    public BooleanListEntry build() {
        // Cloth also applies error supplier and restart flag here.
        return new BooleanListEntry(fieldName, value, defaultValue, tooltip, saveConsumer);
    }
}
