// Stand-in for Tensura: keys of the Tensura enchantments that change gear EP gain.
package io.github.manasmods.tensura.enchantment;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

public final class TensuraEnchantments {
    public static final ResourceKey<Enchantment> LETHARGY = key("lethargy");
    public static final ResourceKey<Enchantment> VIGOR = key("vigor");
    public static final ResourceKey<Enchantment> GROWTH = key("growth");
    public static final ResourceKey<Enchantment> STAGNATION = key("stagnation");

    private TensuraEnchantments() {
    }

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("tensura", name));
    }
}
