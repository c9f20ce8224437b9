// Stand-in for Cloth Config: builds a text field entry.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.gui.entries.StringListEntry;
import net.minecraft.network.chat.Component;

public final class StringFieldBuilder extends FieldBuilder<String, StringListEntry, StringFieldBuilder> {
    public StringFieldBuilder(Component fieldName, String value) {
        super(fieldName, value);
    }

    @Override
    public StringListEntry build() {
        return new StringListEntry(fieldName, value, defaultValue, tooltip, saveConsumer);
    }
}
