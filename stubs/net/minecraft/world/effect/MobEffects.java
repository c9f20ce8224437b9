// Stand-in for Minecraft 1.21.1: the vanilla status effects the mod applies.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class MobEffects {
    /**
     * Bare effects in a private registry, lacking Minecraft's category, colour and attribute
     * modifiers.
     */
    private static final Registry<MobEffect> REGISTRY =
            new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("mob_effect")));

    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness", new MobEffect());
    public static final Holder<MobEffect> WEAKNESS = register("weakness", new MobEffect());

    private MobEffects() {
    }

    private static Holder<MobEffect> register(String name, MobEffect effect) {
        return Registry.registerForHolder(REGISTRY, ResourceLocation.withDefaultNamespace(name), effect);
    }
}
