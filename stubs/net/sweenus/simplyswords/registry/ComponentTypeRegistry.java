// Stand-in for Simply Swords: the data components its weapons carry (gem power, charges, locations, parry).
package net.sweenus.simplyswords.registry;

import java.util.function.Supplier;
import net.minecraft.core.component.DataComponentType;

public final class ComponentTypeRegistry {
    /** The socketed gem's power, by id. */
    public static final Supplier<DataComponentType<String>> GEM_POWER = register("gem_power");
    public static final Supplier<DataComponentType<Integer>> STORED_CHARGE = register("stored_charge");
    public static final Supplier<DataComponentType<Integer>> STORED_BONUS = register("stored_bonus");
    /** Block positions, packed as longs. */
    public static final Supplier<DataComponentType<Long>> CHARGED_LOCATION = register("charged_location");
    public static final Supplier<DataComponentType<Long>> TARGETED_LOCATION = register("targeted_location");
    public static final Supplier<DataComponentType<Long>> RELOCATION = register("relocation");
    public static final Supplier<DataComponentType<Boolean>> MOLTEN_PARTICLE = register("molten_particle");
    public static final Supplier<DataComponentType<Boolean>> PARRY = register("parry");

    private ComponentTypeRegistry() {
    }

    private static <T> Supplier<DataComponentType<T>> register(String name) {
        DataComponentType<T> type = new DataComponentType<>("simplyswords:" + name);
        return () -> type;
    }
}
