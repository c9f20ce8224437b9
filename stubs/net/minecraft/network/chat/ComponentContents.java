// Stand-in for Minecraft 1.21.1: what a text component says (literal text or a translation).
package net.minecraft.network.chat;

public interface ComponentContents {
    String render();
}
