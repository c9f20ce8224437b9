// Stand-in for Sophisticated Backpacks: a backpack stack's wrapper; its contents live in BackpackStorage under the stack's UUID.
package net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackStorage;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.init.ModCoreDataComponents;
import net.p3pp3rf1y.sophisticatedcore.inventory.StorageWrapperRepository;

public class BackpackWrapper implements IBackpackWrapper {
    private static final String INVENTORY_TAG = "inventory";
    private static final int SLOTS_PER_ROW = 9;

    private final ItemStack stack;
    /** The inventory handler's slot count, worked out when first needed (-1 until then). */
    private int inventoryHandlerSlots = -1;

    private BackpackWrapper(ItemStack stack) {
        this.stack = stack;
    }

    public static BackpackWrapper fromStack(ItemStack stack) {
        return StorageWrapperRepository.getStorageWrapper(stack, BackpackWrapper::new);
    }

    /** Empty until something was stored in the backpack. */
    public Optional<UUID> getContentsUuid() {
        return Optional.ofNullable(stack.get(ModCoreDataComponents.STORAGE_UUID.get()));
    }

    private UUID getOrCreateContentsUuid() {
        UUID id = stack.get(ModCoreDataComponents.STORAGE_UUID.get());
        if (id == null) {
            id = UUID.randomUUID();
            stack.set(ModCoreDataComponents.STORAGE_UUID.get(), id);
        }
        return id;
    }

    private CompoundTag getBackpackContentsNbt() {
        return BackpackStorage.get().getOrCreateBackpackContents(getOrCreateContentsUuid());
    }

    /** The other backpack gets its own storage holding a copy of these contents. */
    public void copyDataTo(IStorageWrapper other) {
        BackpackWrapper target = (BackpackWrapper) other;
        BackpackStorage.get().setBackpackContents(target.getOrCreateContentsUuid(), getBackpackContentsNbt().copy());
        target.onContentsNbtUpdated();
    }

    private int getNumberOfInventorySlots() {
        Integer stored = stack.get(ModCoreDataComponents.NUMBER_OF_INVENTORY_SLOTS.get());
        return stored != null ? stored : ((BackpackItem) stack.getItem()).getNumberOfSlots();
    }

    public int getNumberOfSlotRows() {
        return (getNumberOfInventorySlots() + SLOTS_PER_ROW - 1) / SLOTS_PER_ROW;
    }

    /** Columns that upgrades take from the inventory; the upgrades here take none. */
    public int getColumnsTaken() {
        return 0;
    }

    /** The contents were changed from outside: the handler reads them again. */
    public void onContentsNbtUpdated() {
        inventoryHandlerSlots = -1;
    }

    @Override
    public void setSlotNumbers(int numberOfInventorySlots, int numberOfUpgradeSlots) {
        stack.set(ModCoreDataComponents.NUMBER_OF_INVENTORY_SLOTS.get(), numberOfInventorySlots);
        stack.set(ModCoreDataComponents.NUMBER_OF_UPGRADE_SLOTS.get(), numberOfUpgradeSlots);
        inventoryHandlerSlots = -1;
    }

    /** The inventory's slot count: the size saved with the contents, else what the backpack has room for. */
    public int getInventorySlots() {
        if (inventoryHandlerSlots < 0) {
            CompoundTag inventory = getContentsUuid().isPresent() ? getBackpackContentsNbt().getCompound(INVENTORY_TAG) : new CompoundTag();
            inventoryHandlerSlots = inventory.contains("Size", Tag.TAG_INT) ? inventory.getInt("Size")
                    : getNumberOfInventorySlots() - getNumberOfSlotRows() * getColumnsTaken();
        }
        return inventoryHandlerSlots;
    }

    /** Puts the items into the next free slot; false when every slot is taken. */
    public boolean insertItem(ItemStack items) {
        int slots = getInventorySlots();
        CompoundTag contents = getBackpackContentsNbt();
        CompoundTag inventory = contents.getCompound(INVENTORY_TAG);
        ListTag list = inventory.getList("Items", Tag.TAG_COMPOUND);
        if (list.size() >= slots) {
            return false;
        }
        CompoundTag entry = new CompoundTag();
        entry.putInt("Slot", list.size());
        entry.putString("id", BuiltInRegistries.ITEM.getKey(items.getItem()).toString());
        entry.putInt("count", items.getCount());
        list.add(entry);
        inventory.put("Items", list);
        inventory.putInt("Size", slots);
        contents.put(INVENTORY_TAG, inventory);
        BackpackStorage.get().setDirty();
        return true;
    }

    /** A copy of the saved inventory (its size and items). */
    public CompoundTag getInventoryNbt() {
        return getContentsUuid().isPresent() ? getBackpackContentsNbt().getCompound(INVENTORY_TAG).copy() : new CompoundTag();
    }
}
