// Stand-in for Cloth Config: starts the builders for the entry kinds.
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder;
import me.shedaniel.clothconfig2.impl.builders.DoubleFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.SelectorBuilder;
import me.shedaniel.clothconfig2.impl.builders.StringFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.TextDescriptionBuilder;
import net.minecraft.network.chat.Component;

/**
 * In this stub ConfigEntryBuilder is a final class with a package-private constructor, whereas
 * Cloth Config declares it as an interface with its own static create(); here an instance can only
 * be had from ConfigBuilder.entryBuilder().
 */
public final class ConfigEntryBuilder {
    ConfigEntryBuilder() {
    }

    public BooleanToggleBuilder startBooleanToggle(Component fieldName, boolean value) {
        return new BooleanToggleBuilder(fieldName, value);
    }

    public IntFieldBuilder startIntField(Component fieldName, int value) {
        return new IntFieldBuilder(fieldName, value);
    }

    public DoubleFieldBuilder startDoubleField(Component fieldName, double value) {
        return new DoubleFieldBuilder(fieldName, value);
    }

    public StringFieldBuilder startStrField(Component fieldName, String value) {
        return new StringFieldBuilder(fieldName, value);
    }

    public <T> SelectorBuilder<T> startSelector(Component fieldName, T[] selections, T value) {
        return new SelectorBuilder<>(fieldName, selections, value);
    }

    public TextDescriptionBuilder startTextDescription(Component text) {
        return new TextDescriptionBuilder(text);
    }
}
