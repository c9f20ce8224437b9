// Stand-in for Cloth Config: builds an entry that picks one of a fixed set of choices.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.List;
import java.util.function.Function;

import me.shedaniel.clothconfig2.gui.entries.SelectorListEntry;
import net.minecraft.network.chat.Component;

public final class SelectorBuilder<T> extends FieldBuilder<T, SelectorListEntry<T>, SelectorBuilder<T>> {
    private final List<T> selections;
    private Function<T, Component> nameProvider = choice -> Component.literal(String.valueOf(choice));

    public SelectorBuilder(Component fieldName, T[] selections, T value) {
        super(fieldName, value);
        this.selections = List.of(selections);
    }

    public SelectorBuilder<T> setNameProvider(Function<T, Component> nameProvider) {
        this.nameProvider = nameProvider;
        return this;
    }

    @Override
    public SelectorListEntry<T> build() {
        return new SelectorListEntry<>(fieldName, value, defaultValue, tooltip, saveConsumer, selections, nameProvider);
    }
}
