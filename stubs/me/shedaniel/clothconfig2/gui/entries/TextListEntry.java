// Stand-in for Cloth Config: a read-only line of text; it has no value to save.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

public final class TextListEntry extends AbstractConfigListEntry<Component> {
    public TextListEntry(Component text) {
        super(text, text, null, List.of(), null);
    }

    public Component getText() {
        return getValue();
    }

    @Override
    public void setValue(Component value) {
        throw new UnsupportedOperationException("A text description cannot be edited");
    }

    @Override
    public void setValueFromText(String text) {
        throw new UnsupportedOperationException("A text description cannot be edited");
    }
}
