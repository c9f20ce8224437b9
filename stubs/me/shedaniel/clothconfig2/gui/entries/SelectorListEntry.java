// Stand-in for Cloth Config: an entry that cycles through a fixed list of choices.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

public final class SelectorListEntry<T> extends AbstractConfigListEntry<T> {
    private final List<T> selections;
    private final Function<T, Component> nameProvider;

    public SelectorListEntry(Component fieldName, T value, T defaultValue, List<Component> tooltip,
                             Consumer<T> saveConsumer, List<T> selections, Function<T, Component> nameProvider) {
        super(fieldName, value, defaultValue, tooltip, saveConsumer);
        this.selections = List.copyOf(selections);
        this.nameProvider = nameProvider;
    }

    public List<T> getSelections() {
        return selections;
    }

    public Component getName(T selection) {
        return nameProvider.apply(selection);
    }

    @Override
    public void setValue(T value) {
        if (!selections.contains(value)) {
            throw new IllegalArgumentException("Not one of the choices " + selections + ": " + value);
        }
        super.setValue(value);
    }

    /** Picks the choice whose text form equals the given text. */
    @Override
    public void setValueFromText(String text) {
        for (T selection : selections) {
            if (String.valueOf(selection).equals(text)) {
                super.setValue(selection);
                return;
            }
        }
        throw new IllegalArgumentException("Not one of the choices " + selections + ": " + text);
    }
}
