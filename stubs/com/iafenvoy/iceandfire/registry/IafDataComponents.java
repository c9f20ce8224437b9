// Stand-in for Ice and Fire: the data components its items carry.
package com.iafenvoy.iceandfire.registry;

import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.component.CustomData;

/**
 * Each supplier returns a type made once at class load from its id alone, with no codec and no
 * registry entry; the mod's own suppliers yield registered types.
 */
public final class IafDataComponents {
    public static final Supplier<DataComponentType<Integer>> TICK_COUNTER = register("tick_counter");
    /** The owner's UUID, as text. */
    public static final Supplier<DataComponentType<String>> USER_ID = register("user_id");
    public static final Supplier<DataComponentType<Boolean>> ACTIVE = register("active");
    public static final Supplier<DataComponentType<Integer>> HIPPOGRYPH_EGG = register("hippogryph_egg");
    public static final Supplier<DataComponentType<CustomData>> NBT_COMPOUND = register("nbt_compound");
    public static final Supplier<DataComponentType<CustomData>> CRYSTAL_DRAGON_DATA = register("crystal_dragon_data");
    public static final Supplier<DataComponentType<List<String>>> BESTIARY_PAGES = register("bestiary_pages");
    public static final Supplier<DataComponentType<CustomData>> DRAGON_HORN = register("dragon_horn");
    public static final Supplier<DataComponentType<CustomData>> DRAGON_SKULL = register("dragon_skull");
    public static final Supplier<DataComponentType<Boolean>> STONE_STATUS = register("stone_status");

    private IafDataComponents() {
    }

    private static <T> Supplier<DataComponentType<T>> register(String name) {
        DataComponentType<T> type = new DataComponentType<>("iceandfire:" + name);
        return () -> type;
    }
}
