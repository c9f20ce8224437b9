/*
 * Reflective bridge to Sophisticated Backpacks that migrates backpack contents when Tensura
 * evolution turns one backpack stack into another, and repairs slot counts stored on backpack
 * stacks. Every public entry point first calls resolve(), which looks up the backpack classes,
 * methods and component fields by name once, and returns early when that lookup failed.
 * afterTensuraEvolution copies the source wrapper's data into the target when their contents UUIDs
 * differ, then runs repairSlotOverrides and syncWrapperSlotCountsToItem on the target. The static
 * handles are shared by all methods, and reflective failures are caught and logged rather than
 * thrown.
 */
package dev.jalritor.gearevolution.compat;

import com.google.common.cache.Cache;

import dev.jalritor.gearevolution.GearEvolution;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Optional Sophisticated Backpacks support for Tensura gear evolution.
 * <p>
 * Sophisticated stores inventory per-stack via a wrapper-repository cache and data components.
 * Backpack contents are migrated at evolution time and slot count overrides are repaired.
 */
public final class SophisticatedBackpackEvolutionCompat {

    /**
     * Class names are resolved with Class.forName in resolve(). A missing BACKPACK_ITEM,
     * BACKPACK_WRAPPER, I_STORAGE_WRAPPER, MOD_CORE_DATA_COMPONENTS or STORAGE_WRAPPER_REPO class
     * leaves the whole compat unavailable.
     */
    private static final String BACKPACK_ITEM = "net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem";
    private static final String BACKPACK_WRAPPER = "net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper";
    private static final String STORAGE_WRAPPER_REPO = "net.p3pp3rf1y.sophisticatedcore.inventory.StorageWrapperRepository";
    private static final String MOD_CORE_DATA_COMPONENTS = "net.p3pp3rf1y.sophisticatedcore.init.ModCoreDataComponents";
    private static final String I_STORAGE_WRAPPER = "net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper";
    /**
     * BackpackStorage is looked up only when a persisted inventory size is repaired, not during
     * resolve().
     */
    private static final String BACKPACK_STORAGE = "net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackStorage";
    private static final String I_BACKPACK_WRAPPER = "net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.IBackpackWrapper";
    /**
     * Key of the compound inside the backpack contents NBT whose int "Size" entry
     * refreshPersistedInventoryHandlerSize checks.
     */
    private static final String SB_INVENTORY_TAG = "inventory";

    /**
     * resolved is set exactly once, after the lookups, and available is true only if every
     * required lookup in resolve() succeeded.
     */
    private static volatile boolean resolved;
    private static volatile boolean available;

    /**
     * These handles are written only inside the synchronized block of resolve(), before resolved
     * is set. Other methods read them only after checking available.
     */
    private static Class<?> backpackItemClass;
    private static Method backpackWrapperFromStack;
    private static Method getContentsUuid;
    private static Method copyDataTo;
    private static Field numberOfInventorySlotsField;
    private static Field numberOfUpgradeSlotsField;
    private static Field storageUuidField;
    private static Field stackStorageWrappersField;
    /**
     * Stays null when IBackpackWrapper or its setSlotNumbers cannot be found.
     * syncWrapperSlotCountsToItem then does nothing, while the rest of the compat still works.
     */
    private static Method backpackWrapperSetSlotNumbers;

    private SophisticatedBackpackEvolutionCompat() {
    }

    /**
     * Resolves every reflective handle once, with double-checked locking. The flag is set after
     * the lookups, so a failed resolution is never retried and later calls just see available
     * false.
     */
    private static void resolve() {
        if (resolved) {
            return;
        }
        synchronized (SophisticatedBackpackEvolutionCompat.class) {
            if (resolved) {
                return;
            }
            try {
                backpackItemClass = Class.forName(BACKPACK_ITEM);
                Class<?> wrapperClass = Class.forName(BACKPACK_WRAPPER);
                backpackWrapperFromStack = wrapperClass.getMethod("fromStack", ItemStack.class);
                getContentsUuid = wrapperClass.getMethod("getContentsUuid");
                Class<?> iStorage = Class.forName(I_STORAGE_WRAPPER);
                copyDataTo = wrapperClass.getMethod("copyDataTo", iStorage);
                // The inner try keeps a failed optional lookup from reaching the outer catch, so
                // available can still become true.
                try {
                    Class<?> iBackpackWrapper = Class.forName(I_BACKPACK_WRAPPER);
                    backpackWrapperSetSlotNumbers = iBackpackWrapper.getMethod("setSlotNumbers", int.class, int.class);
                } catch (Throwable ignored) {
                    backpackWrapperSetSlotNumbers = null;
                }
                Class<?> modComponents = Class.forName(MOD_CORE_DATA_COMPONENTS);
                numberOfInventorySlotsField = modComponents.getField("NUMBER_OF_INVENTORY_SLOTS");
                numberOfUpgradeSlotsField = modComponents.getField("NUMBER_OF_UPGRADE_SLOTS");
                storageUuidField = modComponents.getField("STORAGE_UUID");
                Class<?> repo = Class.forName(STORAGE_WRAPPER_REPO);
                // getDeclaredField also finds non-public fields, and setAccessible lets
                // invalidateWrapperCache read the static field with get(null).
                stackStorageWrappersField = repo.getDeclaredField("stackStorageWrappers");
                stackStorageWrappersField.setAccessible(true);
                available = true;
            } catch (Throwable t) {
                available = false;
                GearEvolution.LOGGER.debug("[GearEvolution] Sophisticated Backpacks compat not loaded: {}", t.toString());
            }
            resolved = true;
        }
    }

    public static boolean isAvailable() {
        resolve();
        return available;
    }

    public static boolean isSophisticatedBackpackItem(ItemStack stack) {
        resolve();
        return isBackpackItem(stack);
    }

    /**
     * The ModCoreDataComponents fields hold suppliers, so the static field is read with get(null)
     * and then the supplier is called. The cast is unchecked, so a field of another type fails
     * later as a ClassCastException, which callers catch.
     */
    @SuppressWarnings("unchecked")
    private static <T> DataComponentType<T> componentTypeFromSupplierField(Field field) throws Exception {
        Supplier<DataComponentType<T>> supplier = (Supplier<DataComponentType<T>>) field.get(null);
        return supplier.get();
    }

    /**
     * Does not call resolve(), so callers must call it first. When available is false, the check
     * short-circuits before backpackItemClass, which may be null, is used.
     */
    private static boolean isBackpackItem(ItemStack stack) {
        return available && !stack.isEmpty() && backpackItemClass.isInstance(stack.getItem());
    }

    /**
     * Drops the cached storage wrapper for this stack from Sophisticated's wrapper repository.
     */
    private static void invalidateWrapperCache(ItemStack stack) {
        if (!available || stack == null || stack.isEmpty()) {
            return;
        }
        try {
            // The repository field is static, so it is read with a null receiver, and the stack
            // itself is the key passed to invalidate.
            Object cache = stackStorageWrappersField.get(null);
            invalidateStorageCache(cache, stack);
        } catch (Throwable t) {
            GearEvolution.LOGGER.warn("[GearEvolution] Failed to invalidate Sophisticated storage wrapper cache", t);
        }
    }

    /** Invalidates {@code key} in the given Guava cache. */
    static void invalidateStorageCache(Object cache, Object key) {
        ((Cache<?, ?>) cache).invalidate(key);
    }

    /**
     * Removes a persisted {@code inventory.Size} that is smaller than the expected handler slot count
     * and marks the backpack storage dirty. Returns whether anything was changed.
     */
    private static boolean refreshPersistedInventoryHandlerSize(ItemStack stack) throws Exception {
        // The methods used here are looked up on every call rather than kept in the static
        // handles. getDeclaredMethod only finds methods declared on BackpackWrapper itself.
        Class<?> wrapperClass = Class.forName(BACKPACK_WRAPPER);
        Object wrapper = backpackWrapperFromStack.invoke(null, stack);
        Method getNumberOfInventorySlots = wrapperClass.getDeclaredMethod("getNumberOfInventorySlots");
        getNumberOfInventorySlots.setAccessible(true);
        int inventorySlots = (int) getNumberOfInventorySlots.invoke(wrapper);
        Method getNumberOfSlotRows = wrapperClass.getMethod("getNumberOfSlotRows");
        int rows = (int) getNumberOfSlotRows.invoke(wrapper);
        Method getColumnsTaken = wrapperClass.getMethod("getColumnsTaken");
        int columnsTaken = (int) getColumnsTaken.invoke(wrapper);
        // For example, 27 inventory slots with 3 rows and 1 column taken gives 27 - 3 * 1 = 24
        // expected handler slots. A stored Size of 18 is then removed, while 24 or more is left
        // alone.
        int expectedHandlerSlots = inventorySlots - rows * columnsTaken;
        // A result of zero or less leaves the NBT untouched.
        if (expectedHandlerSlots <= 0) {
            return false;
        }

        Method getBackpackContentsNbt = wrapperClass.getDeclaredMethod("getBackpackContentsNbt");
        getBackpackContentsNbt.setAccessible(true);
        CompoundTag rootContents = (CompoundTag) getBackpackContentsNbt.invoke(wrapper);
        if (!rootContents.contains(SB_INVENTORY_TAG, Tag.TAG_COMPOUND)) {
            return false;
        }
        CompoundTag inv = rootContents.getCompound(SB_INVENTORY_TAG);
        if (!inv.contains("Size", Tag.TAG_INT)) {
            return false;
        }
        int nbtSize = inv.getInt("Size");
        // A stored size that already covers the expected handler slots is left alone.
        if (nbtSize >= expectedHandlerSlots) {
            return false;
        }
        // The stale size is removed rather than overwritten.
        inv.remove("Size");
        // After the key is removed, the wrapper is told its contents NBT changed, and the backpack
        // storage is marked dirty so the change is saved.
        Method onContentsNbtUpdated = wrapperClass.getMethod("onContentsNbtUpdated");
        onContentsNbtUpdated.invoke(wrapper);
        Class<?> storageClass = Class.forName(BACKPACK_STORAGE);
        Object storage;
        try {
            // BackpackStorage.get is a public static no-argument method returning the storage.
            // MethodHandle.invoke declares Throwable, so the catch rethrows Exceptions and Errors
            // unchanged and wraps anything else to fit the throws Exception signature.
            storage = MethodHandles.publicLookup()
                    .findStatic(storageClass, "get", MethodType.methodType(storageClass))
                    .invoke();
        } catch (Throwable problem) {
            if (problem instanceof Exception exception) {
                throw exception;
            }
            if (problem instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(problem);
        }
        ((SavedData) storage).setDirty();
        return true;
    }

    /**
     * Removes slot count overrides that are smaller than the item's own slot counts, then
     * resyncs the wrapper if anything changed.
     */
    public static void repairSlotOverrides(ItemStack stack) {
        resolve();
        if (!available || stack.isEmpty() || !isBackpackItem(stack)) {
            return;
        }
        try {
            Item item = stack.getItem();
            // The expected counts come from public methods on the item's runtime class, found with
            // getMethod.
            int expectedSlots = (int) item.getClass().getMethod("getNumberOfSlots").invoke(item);
            int expectedUpgrades = (int) item.getClass().getMethod("getNumberOfUpgradeSlots").invoke(item);

            DataComponentType<Integer> invType = componentTypeFromSupplierField(numberOfInventorySlotsField);
            DataComponentType<Integer> upType = componentTypeFromSupplierField(numberOfUpgradeSlotsField);
            // stack.get returns null when the component is absent, and shouldDropSlotOverride
            // treats null as nothing to drop.
            Integer storedInv = stack.get(invType);
            Integer storedUp = stack.get(upType);

            boolean changed = false;
            if (shouldDropSlotOverride(storedInv, expectedSlots)) {
                stack.remove(invType);
                changed = true;
            }
            if (shouldDropSlotOverride(storedUp, expectedUpgrades)) {
                stack.remove(upType);
                changed = true;
            }
            if (changed) {
                // Drops the cached wrapper for this stack before
                // refreshPersistedInventoryHandlerSize fetches one through fromStack.
                invalidateWrapperCache(stack);
            }
            if (refreshPersistedInventoryHandlerSize(stack)) {
                changed = true;
            }
            // The cache is cleared again after a possible NBT change, and the wrapper is then
            // given the counts that grownSlotCount computes.
            if (changed) {
                invalidateWrapperCache(stack);
                syncWrapperSlotCountsToItem(stack);
            }
        } catch (Throwable t) {
            GearEvolution.LOGGER.warn("[GearEvolution] Sophisticated backpack slot repair failed", t);
        }
    }

    /**
     * Only drop explicit {@code NUMBER_OF_INVENTORY_SLOTS} / {@code NUMBER_OF_UPGRADE_SLOTS}
     * overrides when they are <em>below</em> the item's own count; larger values are kept.
     */
    static boolean shouldDropSlotOverride(Integer stored, int expected) {
        // With expected 27, a stored 18 returns true, while a stored 36 or a null returns false.
        return stored != null && stored < expected;
    }

    /**
     * Pushes the effective slot counts to the backpack wrapper via {@code setSlotNumbers}.
     * Never goes below the current item's own counts.
     */
    private static void syncWrapperSlotCountsToItem(ItemStack stack) {
        // Without setSlotNumbers there is no way to push counts, so the method does nothing.
        if (!available || backpackWrapperSetSlotNumbers == null || stack.isEmpty()) {
            return;
        }
        try {
            Item item = stack.getItem();
            // Each count is the stored component, if any, raised to at least the item's own count.
            // For example, (null, 27) gives 27, (36, 27) gives 36 and (18, 27) gives 27.
            int slots = grownSlotCount(
                    stack.get(componentTypeFromSupplierField(numberOfInventorySlotsField)),
                    (int) item.getClass().getMethod("getNumberOfSlots").invoke(item));
            int upgrades = grownSlotCount(
                    stack.get(componentTypeFromSupplierField(numberOfUpgradeSlotsField)),
                    (int) item.getClass().getMethod("getNumberOfUpgradeSlots").invoke(item));
            Object wrapper = backpackWrapperFromStack.invoke(null, stack);
            backpackWrapperSetSlotNumbers.invoke(wrapper, slots, upgrades);
            // Clears the cache entry after setSlotNumbers, so the next lookup does not reuse a
            // wrapper that was cached before the change.
            invalidateWrapperCache(stack);
        } catch (Throwable t) {
            GearEvolution.LOGGER.warn("[GearEvolution] Sophisticated backpack setSlotNumbers failed", t);
        }
    }

    /** Prefer explicit overrides when present, but never let them shrink below the new item template. */
    static int grownSlotCount(Integer stored, int expected) {
        return stored == null ? expected : Math.max(stored, expected);
    }

    /**
     * repairSlotOverrides syncs only when it changed something, so the sync here pushes counts to
     * the wrapper even when no override was dropped.
     */
    private static void repairAndSyncSlotCounts(ItemStack stack) {
        repairSlotOverrides(stack);
        syncWrapperSlotCountsToItem(stack);
    }

    public static void afterTensuraEvolution(ItemStack from, ItemStack to) {
        resolve();
        if (!available || from.isEmpty() || to.isEmpty()) {
            return;
        }
        if (!isBackpackItem(from) || !isBackpackItem(to)) {
            return;
        }
        try {
            // An empty contents UUID on the source means there is nothing to migrate, but the
            // target's slot counts are still repaired.
            Object fromWrapper = backpackWrapperFromStack.invoke(null, from);
            Optional<?> fromUuid = (Optional<?>) getContentsUuid.invoke(fromWrapper);
            if (fromUuid.isEmpty()) {
                repairAndSyncSlotCounts(to);
                return;
            }
            Object toWrapper = backpackWrapperFromStack.invoke(null, to);
            Optional<?> toUuid = (Optional<?>) getContentsUuid.invoke(toWrapper);
            DataComponentType<UUID> uuidType = componentTypeFromSupplierField(storageUuidField);
            // When the target has no UUID or a different one, its STORAGE_UUID component is
            // removed and its cache entry cleared. A new wrapper is then fetched for it, and the
            // source wrapper copies its data into it. Matching UUIDs skip the copy and only
            // repair.
            if (toUuid.isEmpty() || !Objects.equals(fromUuid.get(), toUuid.get())) {
                to.remove(uuidType);
                invalidateWrapperCache(to);
                toWrapper = backpackWrapperFromStack.invoke(null, to);
                copyDataTo.invoke(fromWrapper, toWrapper);
            }
            repairAndSyncSlotCounts(to);
        } catch (Throwable t) {
            GearEvolution.LOGGER.warn("[GearEvolution] Sophisticated backpack evolution migration failed", t);
        }
    }

    /**
     * Repairs the main hand, the off hand and each equipment slot whose type is HUMANOID_ARMOR.
     * Stacks that are empty or not backpacks are skipped inside repairSlotOverrides.
     */
    public static void repairAllEquippedBackpacks(ServerPlayer player) {
        resolve();
        if (!available) {
            return;
        }
        repairSlotOverrides(player.getMainHandItem());
        repairSlotOverrides(player.getOffhandItem());
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
                repairSlotOverrides(player.getItemBySlot(slot));
            }
        }
    }
}
