// Stand-in for Minecraft 1.21.1: text components.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component {
    ComponentContents getContents();

    Style getStyle();

    List<Component> getSiblings();

    default String getString() {
        StringBuilder sb = new StringBuilder(getContents().render());
        for (Component sibling : getSiblings()) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    default MutableComponent copy() {
        // Siblings are copied deeply here; Minecraft's copy puts the same sibling components into
        // a new list.
        MutableComponent copy = new MutableComponent(getContents()).setStyle(getStyle());
        for (Component sibling : getSiblings()) {
            copy.append(sibling.copy());
        }
        return copy;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(new PlainTextContents(text));
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, null, args));
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(new TranslatableContents(key, fallback, args));
    }
}
