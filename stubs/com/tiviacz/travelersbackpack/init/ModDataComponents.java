// Stand-in for Traveler's Backpack: the data components a backpack stack carries (tier, slot counts, contents, settings).
package com.tiviacz.travelersbackpack.init;

import java.util.List;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * Each type is made once at class load from its id alone, with no codec, no network encoding and
 * no registry entry, whereas the mod's own types are registered in the game's component registry.
 */
public final class ModDataComponents {
    public static final DataComponentType<Integer> TIER = type("tier");
    public static final DataComponentType<Integer> STORAGE_SLOTS = type("storage_slots");
    public static final DataComponentType<Integer> UPGRADE_SLOTS = type("upgrade_slots");
    public static final DataComponentType<Integer> TOOL_SLOTS = type("tool_slots");
    public static final DataComponentType<ItemContainerContents> BACKPACK_CONTAINER = type("backpack_container");
    public static final DataComponentType<ItemContainerContents> TOOLS_CONTAINER = type("tools_container");
    public static final DataComponentType<ItemContainerContents> UPGRADES = type("upgrades");
    public static final DataComponentType<CustomData> FLUID_TANKS = type("fluid_tanks");
    public static final DataComponentType<CustomData> FLUIDS = type("fluids");
    public static final DataComponentType<Boolean> TAB_OPEN = type("tab_open");
    public static final DataComponentType<List<Integer>> FILTER_SETTINGS = type("filter_settings");
    public static final DataComponentType<List<String>> FILTER_TAGS = type("filter_tags");
    public static final DataComponentType<List<Integer>> UPGRADE_ENABLED = type("upgrade_enabled");
    public static final DataComponentType<Boolean> SHIFT_CLICK_TO_BACKPACK = type("shift_click_to_backpack");
    public static final DataComponentType<Boolean> SHOW_TOOL_SLOTS = type("show_tool_slots");
    public static final DataComponentType<Boolean> SHOW_MORE_BUTTONS = type("show_more_buttons");
    public static final DataComponentType<Boolean> IS_PLAYING = type("is_playing");
    public static final DataComponentType<Integer> COOLDOWN = type("cooldown");
    public static final DataComponentType<Boolean> STARTER_UPGRADES = type("starter_upgrades");
    public static final DataComponentType<CustomData> RENDER_INFO = type("render_info");
    public static final DataComponentType<Integer> SLEEPING_BAG_COLOR = type("sleeping_bag_color");
    public static final DataComponentType<Integer> SORT_TYPE = type("sort_type");
    public static final DataComponentType<Boolean> ABILITY_ENABLED = type("ability_enabled");
    public static final DataComponentType<Boolean> IS_VISIBLE = type("is_visible");
    public static final DataComponentType<List<Integer>> SLOTS = type("slots");
    public static final DataComponentType<Integer> UPGRADE_TICK_INTERVAL = type("upgrade_tick_interval");
    public static final DataComponentType<List<Integer>> HOSE_MODES = type("hose_modes");
    public static final DataComponentType<Long> BURN_FINISH_TIME = type("burn_finish_time");
    public static final DataComponentType<Long> COOKING_FINISH_TIME = type("cooking_finish_time");
    public static final DataComponentType<Integer> BURN_TOTAL_TIME = type("burn_total_time");
    public static final DataComponentType<Integer> COOKING_TOTAL_TIME = type("cooking_total_time");

    private ModDataComponents() {
    }

    private static <T> DataComponentType<T> type(String name) {
        return new DataComponentType<>("travelersbackpack:" + name);
    }
}
