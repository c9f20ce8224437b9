// Stand-in for Cloth Config: a free text field entry.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

public final class StringListEntry extends AbstractConfigListEntry<String> {
    public StringListEntry(Component fieldName, String value, String defaultValue, List<Component> tooltip,
                           Consumer<String> saveConsumer) {
        super(fieldName, value, defaultValue, tooltip, saveConsumer);
    }

    @Override
    public void setValueFromText(String text) {
        setValue(text);
    }
}
