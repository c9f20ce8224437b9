// Stand-in for Sophisticated Core: the data components a storage item carries.
package net.p3pp3rf1y.sophisticatedcore.init;

import java.util.UUID;
import java.util.function.Supplier;
import net.minecraft.core.component.DataComponentType;

public final class ModCoreDataComponents {
    /** The id of the stack's contents in the backpack storage. */
    public static final Supplier<DataComponentType<UUID>> STORAGE_UUID = register("storage_uuid");
    /** Slot counts that override the item's own (set when the storage is resized). */
    public static final Supplier<DataComponentType<Integer>> NUMBER_OF_INVENTORY_SLOTS = register("number_of_inventory_slots");
    public static final Supplier<DataComponentType<Integer>> NUMBER_OF_UPGRADE_SLOTS = register("number_of_upgrade_slots");

    private ModCoreDataComponents() {
    }

    private static <T> Supplier<DataComponentType<T>> register(String name) {
        DataComponentType<T> type = new DataComponentType<>("sophisticatedcore:" + name);
        return () -> type;
    }
}
