// Stand-in for Minecraft 1.21.1: text formatting codes.
package net.minecraft;

public enum ChatFormatting {
    GOLD('6');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
