// Stand-in for Cloth Config: a boolean toggle entry.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

public final class BooleanListEntry extends AbstractConfigListEntry<Boolean> {
    public BooleanListEntry(Component fieldName, Boolean value, Boolean defaultValue, List<Component> tooltip,
                            Consumer<Boolean> saveConsumer) {
        super(fieldName, value, defaultValue, tooltip, saveConsumer);
    }

    @Override
    public void setValueFromText(String text) {
        if ("true".equals(text)) {
            setValue(true);
        } else if ("false".equals(text)) {
            setValue(false);
        } else {
            throw new IllegalArgumentException("Not a boolean: " + text);
        }
    }
}
