// Stand-in for Minecraft 1.21.1: the vanilla attributes the mod reads and modifies.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Attributes {
    /**
     * A private registry here; the game registers these in the built-in attribute registry.
     */
    private static final Registry<Attribute> REGISTRY =
            new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("attribute")));

    public static final Holder<Attribute> ARMOR = register("generic.armor", 0.0, 0.0, 30.0);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = register("generic.armor_toughness", 0.0, 0.0, 20.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = register("generic.attack_damage", 2.0, 0.0, 2048.0);
    public static final Holder<Attribute> ATTACK_SPEED = register("generic.attack_speed", 4.0, 0.0, 1024.0);
    public static final Holder<Attribute> MAX_HEALTH = register("generic.max_health", 20.0, 1.0, 1024.0);

    private Attributes() {
    }

    private static Holder<Attribute> register(String name, double defaultValue, double min, double max) {
        return Registry.registerForHolder(REGISTRY, ResourceLocation.withDefaultNamespace(name),
                new Attribute(defaultValue, min, max));
    }
}
