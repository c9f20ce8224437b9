// Stand-in for Cloth Config: builds a read-only line of text.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.gui.entries.TextListEntry;
import net.minecraft.network.chat.Component;

public final class TextDescriptionBuilder {
    private final Component text;

    public TextDescriptionBuilder(Component text) {
        this.text = text;
    }

    public TextListEntry build() {
        return new TextListEntry(text);
    }
}
