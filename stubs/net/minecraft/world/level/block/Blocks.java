// Stand-in for Minecraft 1.21.1: the vanilla blocks the host needs (air fills every unset position).
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Blocks {
    public static final Block AIR = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("air"), new Block());

    private Blocks() {
    }
}
