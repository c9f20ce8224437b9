// Stand-in for Minecraft 1.21.1: the vanilla items the host needs by name.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item(new Item.Properties());

    private Items() {
    }
}
