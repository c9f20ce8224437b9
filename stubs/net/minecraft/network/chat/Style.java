// Stand-in for Minecraft 1.21.1: the formatting carried by a text component.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(EnumSet.noneOf(ChatFormatting.class));

    private final Set<ChatFormatting> formats;

    private Style(Set<ChatFormatting> formats) {
        this.formats = formats;
    }

    public Style applyFormat(ChatFormatting format) {
        EnumSet<ChatFormatting> copy = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        // Formats only accumulate here: a second colour doesn't replace the first and RESET clears
        // nothing, unlike Minecraft.
        copy.add(format);
        return new Style(copy);
    }

    public Style applyTo(Style other) {
        Style result = other;
        for (ChatFormatting format : formats) {
            result = result.applyFormat(format);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style other && formats.equals(other.formats);
    }

    @Override
    public int hashCode() {
        return formats.hashCode();
    }

    @Override
    public String toString() {
        return "Style" + formats;
    }
}
