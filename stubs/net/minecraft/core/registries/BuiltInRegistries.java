// Stand-in for Minecraft 1.21.1: the static registries (items, blocks).
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final DefaultedRegistry<Item> ITEM =
            new DefaultedRegistry<>(Registries.ITEM, ResourceLocation.withDefaultNamespace("air"));
    /**
     * BLOCK stays empty here, so its get gives null for every id, while the game's gives air.
     */
    public static final DefaultedRegistry<Block> BLOCK =
            new DefaultedRegistry<>(Registries.BLOCK, ResourceLocation.withDefaultNamespace("air"));

    static {
        Registry.register(ITEM, ResourceLocation.withDefaultNamespace("air"), Items.AIR);
    }

    private BuiltInRegistries() {
    }
}
