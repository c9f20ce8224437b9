// Stand-in for Tensura: the item data components that carry gear EP and evolution state.
package io.github.manasmods.tensura.registry.item.misc;

import io.github.manasmods.tensura.data.existence.gear.GearExistenceData;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class TensuraDataComponents {
    public static final Supplier<DataComponentType<Double>> EP = register("ep");
    public static final Supplier<DataComponentType<Double>> MAX_EP = register("max_ep");
    public static final Supplier<DataComponentType<Double>> EP_DURABILITY = register("ep_durability");
    public static final Supplier<DataComponentType<Double>> EP_GAIN = register("ep_gain");
    public static final Supplier<DataComponentType<ResourceLocation>> EVOLUTION = register("evolution");
    public static final Supplier<DataComponentType<List<GearExistenceData.UniqueEvolution>>> UNIQUE_EVOLUTIONS =
            register("unique_evolutions");
    public static final Supplier<DataComponentType<ItemAttributeModifiers>> ONE_HANDED_MODIFIERS =
            register("one_handed_modifiers");
    public static final Supplier<DataComponentType<ItemAttributeModifiers>> TWO_HANDED_MODIFIERS =
            register("two_handed_modifiers");

    private TensuraDataComponents() {
    }

    private static <T> Supplier<DataComponentType<T>> register(String name) {
        DataComponentType<T> type = new DataComponentType<>("tensura:" + name);
        return () -> type;
    }
}
