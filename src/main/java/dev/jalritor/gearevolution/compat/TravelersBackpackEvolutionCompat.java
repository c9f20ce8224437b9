/*
 * Adjusts Traveler's Backpack stacks during gear evolution. It uses reflection to reach the mod's
 * item class, its ModDataComponents fields and its Tiers class, all looked up by name. resolve()
 * finds the item class once under double-checked locking, and each public entry point calls it
 * first and returns early when no class was found. A tier ordinal is read from the TIER component,
 * then a legacy CUSTOM_DATA "Tier" int, then the position of the registry path in
 * TravelersBackpackCatalog.TIER_ITEM_PATHS. Evolution turns that into a destination tier, copies
 * mod components and legacy custom data, and raises slot counts for the new tier. Reflection
 * failures are logged once per diagnostic key through a shared concurrent set.
 */
package dev.jalritor.gearevolution.compat;

import dev.architectury.platform.Platform;
import dev.jalritor.gearevolution.GearEvolution;
import dev.jalritor.gearevolution.chain.TravelersBackpackCatalog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Handles Traveler's Backpack selection on evolution (tier via item ordinal).
 * <p>
 * Implementation uses cached reflection and a legacy slot-count mirror in custom data for old stacks.
 */
public final class TravelersBackpackEvolutionCompat {

    /**
     * Marks a registry id as a possible tier item; tierOrdinalForItemId returns -1 for any other
     * namespace.
     */
    private static final String TRAVELERS_BACKPACK_NAMESPACE = "travelersbackpack";

    /**
     * Tried in order by firstResolvableClass. The first that loads becomes travelersItemClass, and
     * isInstance against it decides whether a stack counts as a backpack.
     */
    private static final String[] TB_ITEM_CLASS_CANDIDATES = {
            "com.tiviacz.travelersbackpack.items.TravelersBackpackItem",
            "com.tiviacz.travelersbackpack.item.TravelersBackpackItem"
    };
    /**
     * Holder class whose public static fields are read as component types; each helper loads it
     * again with Class.forName instead of caching it.
     */
    private static final String MOD_DATA_COMPONENTS = "com.tiviacz.travelersbackpack.init.ModDataComponents";
    /**
     * Alternative field names for the fluid tank component; the first name that is present and
     * resolves is used.
     */
    private static final String[] FLUID_TANK_COMPONENT_FIELD_CANDIDATES = {"FLUID_TANKS", "FLUID_TANKS_OLD"};
    /**
     * Components copied unchanged from the source stack to the evolved stack, while TIER and the
     * STORAGE, UPGRADE and TOOL slot components are set separately for the destination tier. A
     * field that is missing or fails to resolve only logs a warning, and the loop moves on to the
     * next name.
     */
    private static final String[] MOD_COMPONENT_FIELDS_EXCEPT_TIER_AND_SLOTS = {
            "FLUIDS", "TAB_OPEN", "FILTER_SETTINGS", "FILTER_TAGS", "UPGRADE_ENABLED",
            "SHIFT_CLICK_TO_BACKPACK", "SHOW_TOOL_SLOTS", "SHOW_MORE_BUTTONS", "IS_PLAYING",
            "COOLDOWN", "STARTER_UPGRADES", "RENDER_INFO", "BACKPACK_CONTAINER", "UPGRADES",
            "TOOLS_CONTAINER", "SLEEPING_BAG_COLOR", "SORT_TYPE", "ABILITY_ENABLED", "IS_VISIBLE",
            "SLOTS", "UPGRADE_TICK_INTERVAL",
            "HOSE_MODES", "BURN_FINISH_TIME", "COOKING_FINISH_TIME", "BURN_TOTAL_TIME", "COOKING_TOTAL_TIME"
    };

    /**
     * Class whose static of(int) returns a tier object with storage, upgrade and tool slot
     * getters, read by tierSlotCountsFromOrdinal.
     */
    private static final String TIERS_CLASS = "com.tiviacz.travelersbackpack.inventory.Tiers";

    /**
     * Slot-count keys that copyTravelersPayload skips so the source tier's counts are not carried
     * over; applyLegacySlotKeys writes fresh values for the destination tier instead.
     */
    private static final Set<String> TRAVELERS_LEGACY_SLOT_KEYS = Set.of(
            "StorageSlots", "UpgradeSlots", "ToolSlots"
    );

    /** Keys copied from pre-evolution CUSTOM_DATA onto the evolved stack (excluding slot counts, set per destination tier). */
    private static final String[] TRAVELERS_DATA_KEYS = {
            "StorageSlots", "UpgradeSlots", "ToolSlots", "Tier", "Fluids",
            "TabOpen", "FilterSettings", "FilterTags", "UpgradeEnabled", "ShiftClickToBackpack",
            "ShowToolSlots", "ShowMoreButtons", "IsPlaying", "Cooldown", "StarterUpgrades",
            "RenderInfo", "Inventory", "Upgrades", "ToolsInventory", "SleepingBagColor",
            "SortType", "AbilityEnabled", "IsVisible", "Slots", "UpgradeTickInterval",
            "HoseModes", "UnsortableSlots", "MemorySlots", "Color", "CustomName",
            "LeftTank", "RightTank", "BurnFinishTime", "CookingFinishTime", "BurnTotalTime", "CookingTotalTime"
    };
    /**
     * resolved and available are volatile so the unlocked fast path in resolve sees the published
     * result. travelersItemClass is written before resolved inside the lock, so it is visible to
     * any thread that reads resolved as true.
     */
    private static volatile boolean resolved;
    private static volatile boolean available;
    private static Class<?> travelersItemClass;
    /**
     * Holds diagnostic keys already logged. add returns false for a repeat key, which suppresses
     * duplicate warnings across threads.
     */
    private static final Set<String> REPORTED_REFLECTION_FAILURES = ConcurrentHashMap.newKeySet();

    private TravelersBackpackEvolutionCompat() {
    }

    /**
     * The first check skips the lock once resolution has finished. The second check, inside the
     * lock, stops a thread that waited for the lock from repeating the search.
     */
    private static void resolve() {
        if (resolved) {
            return;
        }
        synchronized (TravelersBackpackEvolutionCompat.class) {
            if (resolved) {
                return;
            }
            // Candidate order matters: the "items" package name is tried before "item".
            travelersItemClass = firstResolvableClass(TB_ITEM_CLASS_CANDIDATES, TravelersBackpackEvolutionCompat::loadClassOrNull);
            available = travelersItemClass != null;
            // warnReflectionFailure filters this warning, so it appears only when the platform
            // reports the mod as loaded.
            if (!available) {
                warnReflectionFailure("item-class", "TravelersBackpackItem",
                        new ClassNotFoundException("None of the Traveler's Backpack item class candidates resolved"));
            }
            // Set after the lookup, so no caller sees it before available, and the class search
            // and its warning still run at most once, even when no candidate loads.
            resolved = true;
        }
    }

    /**
     * Takes the class resolver as a parameter and returns null for an empty array or when every
     * candidate resolves to null.
     */
    static Class<?> firstResolvableClass(String[] candidates, Function<String, Class<?>> classResolver) {
        for (String candidate : candidates) {
            Class<?> resolvedClass = classResolver.apply(candidate);
            if (resolvedClass != null) {
                return resolvedClass;
            }
        }
        return null;
    }

    /**
     * Catches Throwable rather than only ClassNotFoundException, so linkage or initialization
     * errors while loading a candidate also count as absent.
     */
    private static Class<?> loadClassOrNull(String className) {
        try {
            return Class.forName(className);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Triggers resolution. When this is false, every public helper returns its input, -1, false or
     * nothing without touching the stacks.
     */
    public static boolean isAvailable() {
        resolve();
        return available;
    }

    /**
     * True only for a real Traveler's Backpack item (not only the {@code travelersbackpack} registry namespace).
     */
    public static boolean isTravelersBackpackItem(ItemStack stack) {
        resolve();
        return isTravelersBackpack(stack);
    }

    /**
     * Assumes resolve has already run; the available check guards against a null
     * travelersItemClass.
     */
    private static boolean isTravelersBackpack(ItemStack stack) {
        if (!available || stack.isEmpty()) {
            return false;
        }
        return travelersItemClass.isInstance(stack.getItem());
    }

    /** Traveler's Backpack tier ordinal for registry id, or -1 if not a known tier item. */
    public static int tierOrdinalForItemId(ResourceLocation id) {
        // A different namespace with the same path as a tier item still gives -1.
        if (!TRAVELERS_BACKPACK_NAMESPACE.equals(id.getNamespace())) {
            return -1;
        }
        // The ordinal is the position in the catalog list; a path that is not listed gives -1.
        return TravelersBackpackCatalog.TIER_ITEM_PATHS.indexOf(id.getPath());
    }

    /**
     * The upper bound comes from the catalog size, so stored tiers beyond the listed items are
     * rejected.
     */
    private static boolean isValidTierOrdinal(int tierOrdinal) {
        return tierOrdinal >= 0 && tierOrdinal < TravelersBackpackCatalog.TIER_ITEM_PATHS.size();
    }

    /**
     * Source tier ordinal for evolution logic.
     * <p>
     * Prefers the higher of stored and registry tier when both are valid; otherwise the valid stored tier,
     * falling back to the registry tier.
     */
    static int preferredTierOrdinal(ResourceLocation registryId, int storedTier) {
        int regTier = tierOrdinalForItemId(registryId);
        boolean validStored = isValidTierOrdinal(storedTier);
        boolean validRegistry = isValidTierOrdinal(regTier);
        // Example: stored 3 on the item at position 1 gives 3, and stored 0 on the item at
        // position 2 gives 2, so a stale lower stored tier never lowers the result.
        if (validStored && validRegistry) {
            return Math.max(storedTier, regTier);
        }
        if (validStored) {
            return storedTier;
        }
        // Can be -1 when neither the stored tier nor the registry tier is valid.
        return regTier;
    }

    /**
     * Item id for chain matching. Registry ids that are not tier items are returned unchanged; tier items
     * map to the id of the preferred tier.
     */
    static ResourceLocation effectiveChainItemId(ResourceLocation registryId, int storedTier) {
        // The registry check comes first, so a non-tier item keeps its id even when a valid stored
        // tier is passed.
        if (!isValidTierOrdinal(tierOrdinalForItemId(registryId))) {
            return registryId;
        }
        return syntheticChainItemIdForTravelersBackpack(registryId, storedTier);
    }

    /**
     * Maps to the tier-item id of the preferred tier, or returns {@code registryId} when no valid tier resolves.
     */
    static ResourceLocation syntheticChainItemIdForTravelersBackpack(ResourceLocation registryId, int storedTier) {
        int preferredTier = preferredTierOrdinal(registryId, storedTier);
        if (!isValidTierOrdinal(preferredTier)) {
            return registryId;
        }
        // Example: stored tier 2 on the item at position 0 gives the id built from
        // TIER_ITEM_PATHS.get(2).
        return TravelersBackpackCatalog.id(TravelersBackpackCatalog.TIER_ITEM_PATHS.get(preferredTier));
    }

    /**
     * Expected destination tier after evolving {@code fromRegistryId} with stored tier {@code fromStoredTier}
     * into {@code toRegistryId}.
     */
    static int evolvedTierOrdinal(ResourceLocation fromRegistryId, int fromStoredTier, ResourceLocation toRegistryId) {
        int fromTier = preferredTierOrdinal(fromRegistryId, fromStoredTier);
        if (fromTier < 0) {
            return -1;
        }
        // The same item on both sides means an in-place upgrade: the tier steps up by one, capped
        // at the last index. With five catalog paths, tier 2 gives 3 and tier 4 stays 4.
        if (fromRegistryId.equals(toRegistryId)) {
            int nextTier = fromTier + 1;
            return nextTier < TravelersBackpackCatalog.TIER_ITEM_PATHS.size() ? nextTier : fromTier;
        }
        // A destination that is itself a tier item fixes the tier directly. Otherwise the source's
        // stored tier is checked against the destination id, which gives that stored tier when it
        // is valid and -1 when it is not.
        int rawTier = tierOrdinalForItemId(toRegistryId);
        return rawTier >= 0 ? rawTier : preferredTierOrdinal(toRegistryId, fromStoredTier);
    }

    /**
     * Resolves tier from registered {@code ModDataComponents.TIER}, then {@link DataComponents#CUSTOM_DATA} {@code Tier} (legacy / skin stacks),
     * then the registry id.
     */
    public static int readTierOrdinalFromStack(ItemStack stack) {
        resolve();
        if (!available || stack.isEmpty() || !isTravelersBackpack(stack)) {
            return -1;
        }
        ResourceLocation reg = BuiltInRegistries.ITEM.getKey(stack.getItem());
        try {
            // The class is loaded on each call. A missing class is reported under its own key, and
            // reading continues with the custom-data tier.
            Class<?> modDc = Class.forName(MOD_DATA_COMPONENTS);
            DataComponentType<Integer> tierType = componentTypeForField(modDc, "TIER");
            Integer v = stack.get(tierType);
            // An out-of-range component value is passed over in favour of the next source; it is
            // not clamped.
            if (v != null && isValidTierOrdinal(v)) {
                return v;
            }
        } catch (ClassNotFoundException e) {
            warnReflectionFailure("tier-read-component-class", MOD_DATA_COMPONENTS, e);
        } catch (Throwable t) {
            warnReflectionFailure("tier-read", "TIER", t);
        }
        // copyTag returns a copy, so reading it here leaves the stack's data unchanged.
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Only an int tag counts; a Tier stored as any other numeric tag type is skipped.
        if (root.contains("Tier", Tag.TAG_INT)) {
            int t = root.getInt("Tier");
            if (isValidTierOrdinal(t)) {
                return t;
            }
        }
        // Last resort, which gives -1 for a backpack whose path is not in the catalog.
        return tierOrdinalForItemId(reg);
    }

    /**
     * Chain id for a stack: Traveler's Backpacks are mapped through their stored tier, other stacks keep their registry id.
     */
    public static ResourceLocation effectiveChainItemId(ItemStack stack) {
        // The registry key is read before the empty check, so an empty stack returns the key of
        // its item unchanged.
        ResourceLocation reg = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (stack.isEmpty()) {
            return reg;
        }
        resolve();
        if (!available || !isTravelersBackpack(stack)) {
            return reg;
        }
        // The stored tier, which already prefers the component, then custom data, then the id, is
        // combined again with the registry tier so that the higher of the two wins.
        return syntheticChainItemIdForTravelersBackpack(reg, readTierOrdinalFromStack(stack));
    }

    /**
     * Transpile source stack into the evolved tier item and copy mod + legacy CUSTOM_DATA payloads.
     */
    public static ItemStack preserveBackpackSkinAfterEvolution(ItemStack from, ItemStack evolved) {
        resolve();
        if (!available || from.isEmpty() || evolved.isEmpty()) {
            return evolved;
        }
        if (!isTravelersBackpack(from) || !isTravelersBackpack(evolved)) {
            return evolved;
        }

        ResourceLocation fromId = BuiltInRegistries.ITEM.getKey(from.getItem());
        ResourceLocation toId = BuiltInRegistries.ITEM.getKey(evolved.getItem());
        // Equal ids return evolved unchanged, so evolvedTierOrdinal's same-id branch is never used
        // on this path.
        if (fromId.equals(toId)) {
            return evolved;
        }

        // The result is -1 when no tier can be derived, and evolved is then returned without any
        // copying.
        int destTier = evolvedTierOrdinal(fromId, readTierOrdinalFromStack(from), toId);
        if (destTier < 0) {
            return evolved;
        }

        // transmuteCopy builds a stack of the source item that carries evolved's components and
        // count. The tier is then expressed through the components set below.
        ItemStack remapped = evolved.transmuteCopy(from.getItem(), evolved.getCount());

        // Components are set first, including TIER and the slot floors. Legacy custom data
        // follows: the source's CUSTOM_DATA is merged into the remapped stack's own.
        copyModDataComponents(from, remapped, destTier);
        mergeLegacyCustomData(from, remapped, destTier);
        return remapped;
    }

    /**
     * Accepts a field value that is a DataComponentType, or an object with a public no-arg get()
     * that returns one. A null value or any other shape throws IllegalArgumentException, which
     * componentTypeFromFirstPresentField catches for each candidate.
     */
    static DataComponentType<?> componentTypeFromFieldValue(Object value) throws ReflectiveOperationException {
        if (value instanceof DataComponentType<?> componentType) {
            return componentType;
        }
        if (value == null) {
            throw new IllegalArgumentException("Traveler's Backpack component field value is null");
        }

        Method getMethod;
        try {
            // getMethod finds only public methods, including inherited ones.
            getMethod = value.getClass().getMethod("get");
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(
                    "Traveler's Backpack component field value must be a DataComponentType or expose public get()", e);
        }

        Object resolvedValue = getMethod.invoke(value);
        if (resolvedValue instanceof DataComponentType<?> componentType) {
            return componentType;
        }
        throw new IllegalArgumentException("Traveler's Backpack component field get() must return a DataComponentType, got "
                + (resolvedValue == null ? "null" : resolvedValue.getClass().getName()));
    }

    /**
     * Tries each name in order and returns the first that resolves. A present field that fails to
     * resolve is recorded, and the next name is tried. Example: with the fluid tank names, if the
     * first is missing and the second holds a type, the second is returned.
     */
    static DataComponentType<?> componentTypeFromFirstPresentField(
            Class<?> owner, String[] fieldCandidates) throws ReflectiveOperationException {
        Exception lastMissingField = null;
        Exception lastResolvedFieldFailure = null;

        for (String fieldCandidate : fieldCandidates) {
            try {
                // get(null) reads the field as a static field.
                return componentTypeFromFieldValue(owner.getField(fieldCandidate).get(null));
            } catch (NoSuchFieldException e) {
                lastMissingField = e;
            } catch (ReflectiveOperationException | IllegalArgumentException | SecurityException e) {
                lastResolvedFieldFailure = e;
            }
        }

        // A failure on a present field is chosen as the cause ahead of a missing-field exception.
        Exception finalCause = lastResolvedFieldFailure != null ? lastResolvedFieldFailure : lastMissingField;
        if (finalCause != null) {
            throw new ReflectiveOperationException(
                    "No compatible Traveler's Backpack component field in " + Arrays.toString(fieldCandidates), finalCause);
        }
        // Reached only when the candidate array is empty.
        throw new NoSuchFieldException("No Traveler's Backpack component field candidates supplied");
    }

    /**
     * The cast to T is unchecked, so the value type the caller expects is not verified at runtime.
     */
    private static <T> DataComponentType<T> componentTypeForField(Class<?> owner, String fieldName)
            throws ReflectiveOperationException {
        @SuppressWarnings("unchecked")
        DataComponentType<T> type = (DataComponentType<T>) componentTypeFromFirstPresentField(owner, new String[]{fieldName});
        return type;
    }

    @SuppressWarnings("unchecked")
    private static void copyComponentIfPresent(ItemStack from, ItemStack to, DataComponentType<?> type) {
        // Casting to Object lets one helper copy any component type: the value read from one stack
        // is written under the same type to the other.
        DataComponentType<Object> objectType = (DataComponentType<Object>) type;
        Object value = from.get(objectType);
        // Absent components are skipped, so the target keeps any value it already had for that
        // type.
        if (value != null) {
            to.set(objectType, value);
        }
    }

    /**
     * Copies the listed components and the fluid tank, then writes TIER for the destination and
     * raises the slot counts. TIER is written after the copy loop, so the destination value is the
     * one that ends up on the stack. Each step catches its own failures, so one broken field does
     * not stop the rest.
     */
    private static void copyModDataComponents(ItemStack from, ItemStack to, int destTierOrdinal) {
        Class<?> modDc;
        try {
            modDc = Class.forName(MOD_DATA_COMPONENTS);
        } catch (ClassNotFoundException e) {
            warnReflectionFailure("copy-component-class", MOD_DATA_COMPONENTS, e);
            return;
        }

        for (String fname : MOD_COMPONENT_FIELDS_EXCEPT_TIER_AND_SLOTS) {
            try {
                copyComponentIfPresent(from, to, componentTypeForField(modDc, fname));
            } catch (Throwable t) {
                warnReflectionFailure("component-copy:" + fname, fname, t);
            }
        }
        copyFluidTankComponentIfPresent(modDc, from, to);

        try {
            DataComponentType<Integer> tierType = componentTypeForField(modDc, "TIER");
            // Written unconditionally, replacing any TIER the target stack already had.
            to.set(tierType, destTierOrdinal);
        } catch (Throwable t) {
            warnReflectionFailure("tier-apply", "TIER", t);
        }

        applyTierSlotComponentsFromTiers(to, destTierOrdinal);
    }

    /** Copies the fluid tank component under whichever of {@code FLUID_TANKS} / {@code FLUID_TANKS_OLD} is present. */
    private static void copyFluidTankComponentIfPresent(Class<?> modDc, ItemStack from, ItemStack to) {
        try {
            copyComponentIfPresent(from, to, componentTypeFromFirstPresentField(modDc, FLUID_TANK_COMPONENT_FIELD_CANDIDATES));
        } catch (Throwable t) {
            warnReflectionFailure("fluid-tank-copy", Arrays.toString(FLUID_TANK_COMPONENT_FIELD_CANDIDATES), t);
        }
    }

    /**
     * Each listed key present in the source is deep-copied over the target's entry, and keys
     * absent in the source leave the target's value as it was. "Tier" is copied here too, but
     * mergeLegacyCustomData overwrites it straight afterwards.
     */
    private static void copyTravelersPayload(CompoundTag fromRoot, CompoundTag toRoot) {
        for (String key : TRAVELERS_DATA_KEYS) {
            if (TRAVELERS_LEGACY_SLOT_KEYS.contains(key)) {
                continue;
            }
            if (fromRoot.contains(key)) {
                toRoot.put(key, fromRoot.get(key).copy());
            }
        }
    }

    private record TierSlotCounts(int storage, int upgrade, int tool) {
    }

    /**
     * Asks Tiers.of for the ordinal's slot counts. Any failure falls back to the default tables
     * below: a missing class or method, a null tier object or a non-Integer return.
     */
    private static TierSlotCounts tierSlotCountsFromOrdinal(int ordinal) {
        try {
            Class<?> tiers = Class.forName(TIERS_CLASS);
            Object tierObj = tiers.getMethod("of", int.class).invoke(null, ordinal);
            Class<?> tierCls = tierObj.getClass();
            int storage = (Integer) tierCls.getMethod("getStorageSlots").invoke(tierObj);
            int upgrade = (Integer) tierCls.getMethod("getUpgradeSlots").invoke(tierObj);
            int tool = (Integer) tierCls.getMethod("getToolSlots").invoke(tierObj);
            return new TierSlotCounts(storage, upgrade, tool);
        } catch (Throwable t) {
            warnReflectionFailure("tier-slot-counts", "Tiers.of", t);
            return new TierSlotCounts(
                    defaultStorageSlotsForTier(ordinal),
                    defaultUpgradeSlotsForTier(ordinal),
                    defaultToolSlotsForTier(ordinal));
        }
    }

    /**
     * Primary path: set {@code ModDataComponents.STORAGE_SLOTS}, {@code UPGRADE_SLOTS}, {@code TOOL_SLOTS}
     * from {@code inventory.Tiers} for {@code destTierOrdinal}.
     */
    private static void applyTierSlotComponentsFromTiers(ItemStack stack, int destTierOrdinal) {
        // Slot counts are computed before the component class is loaded, so a Tiers warning can be
        // logged even when the slot components are then skipped.
        TierSlotCounts c = tierSlotCountsFromOrdinal(destTierOrdinal);
        Class<?> modDc;
        try {
            modDc = Class.forName(MOD_DATA_COMPONENTS);
        } catch (ClassNotFoundException e) {
            warnReflectionFailure("slot-component-class", MOD_DATA_COMPONENTS, e);
            return;
        }
        applyOneSlotComponent(modDc, stack, "STORAGE_SLOTS", c.storage());
        applyOneSlotComponent(modDc, stack, "UPGRADE_SLOTS", c.upgrade());
        applyOneSlotComponent(modDc, stack, "TOOL_SLOTS", c.tool());
    }

    /**
     * Each slot field is resolved and written on its own, so a failure on one does not block the
     * others.
     */
    private static void applyOneSlotComponent(Class<?> modDc, ItemStack stack, String fieldName, int value) {
        try {
            DataComponentType<Integer> type = componentTypeForField(modDc, fieldName);
            if (!shouldWriteSlotCount(stack.get(type), value)) {
                return;
            }
            stack.set(type, value);
        } catch (Throwable t) {
            warnReflectionFailure("slot-component:" + fieldName, fieldName, t);
        }
    }

    /** Never lower existing slot counts; only positive targets above the current count are written. */
    static boolean shouldWriteSlotCount(Integer current, int target) {
        // Example: current 45 and target 27 gives false; current null and target 27 gives true; a
        // target of 0 gives false, so a fallback of 0 is never written.
        return target > 0 && (current == null || target > current);
    }

    /**
     * Legacy {@link DataComponents#CUSTOM_DATA} mirror — {@code StorageSlots}, {@code UpgradeSlots},
     * {@code ToolSlots} from {@code Tiers} for {@code destTierOrdinal}.
     */
    private static void applyLegacySlotKeys(CompoundTag root, int destTierOrdinal) {
        // Unlike the components, these keys are always overwritten and can end up lower than a
        // larger stored count.
        TierSlotCounts c = tierSlotCountsFromOrdinal(destTierOrdinal);
        root.putInt("StorageSlots", c.storage());
        root.putInt("UpgradeSlots", c.upgrade());
        root.putInt("ToolSlots", c.tool());
    }

    /**
     * Fallback upgrade slots: 2 at ordinal 0, rising by one per tier to 6 at ordinal 4; any other
     * ordinal gets 2.
     */
    private static int defaultUpgradeSlotsForTier(int tierOrdinal) {
        return switch (tierOrdinal) {
            case 0 -> 2;
            case 1 -> 3;
            case 2 -> 4;
            case 3 -> 5;
            case 4 -> 6;
            default -> 2;
        };
    }

    /**
     * Tool slots use the same fallback table as upgrade slots.
     */
    private static int defaultToolSlotsForTier(int tierOrdinal) {
        return defaultUpgradeSlotsForTier(tierOrdinal);
    }

    /**
     * Pads {@code Inventory.Size} when it lags behind the slot count of the destination tier.
     * <p>
     * Does NOT synthesize missing {@code Items[]} entries; only the size is raised.
     */
    private static void padInventoryIfNeeded(CompoundTag invTag, int minSize) {
        // An inventory without an Items list is left untouched.
        if (!invTag.contains("Items", Tag.TAG_LIST)) {
            return;
        }
        ListTag itemList = invTag.getList("Items", Tag.TAG_COMPOUND);
        // Example: with no Size tag and 30 items, size is 30. With minSize 45, Size becomes 45 and
        // a warning is logged, while the item list stays as it was.
        int size = invTag.contains("Size", Tag.TAG_INT) ? invTag.getInt("Size") : itemList.size();
        if (size >= minSize) {
            return;
        }
        invTag.putInt("Size", minSize);
        GearEvolution.LOGGER.warn(
                "[GearEvolution] Traveler's Backpack inventory Size {} smaller than tier minimum {}; padded Size only (verify items in-game)",
                size, minSize);
    }

    /** Defensive floors when Tiers reflection fails — keeps {@code Inventory} at least sized for tier ordinal. */
    private static int defaultStorageSlotsForTier(int tierOrdinal) {
        // Ordinal 0 gives 27, rising by 18 per tier to 99 at ordinal 4. Any other ordinal gives 0,
        // which reconcileInventorySizes treats as no floor.
        return switch (tierOrdinal) {
            case 0 -> 27;
            case 1 -> 45;
            case 2 -> 63;
            case 3 -> 81;
            case 4 -> 99;
            default -> 0;
        };
    }

    /**
     * Inventory safety floor: pad {@code Inventory.Size} up to tier minimum only; no inventory items are
     * synthesized. See {@link #padInventoryIfNeeded}.
     */
    private static void reconcileInventorySizes(CompoundTag root, int destTierOrdinal) {
        // Uses the fixed table rather than Tiers, so the floor is the same whether or not
        // reflection works.
        int minSlots = defaultStorageSlotsForTier(destTierOrdinal);
        if (minSlots <= 0 || !root.contains("Inventory", Tag.TAG_COMPOUND)) {
            return;
        }
        padInventoryIfNeeded(root.getCompound("Inventory"), minSlots);
    }

    /**
     * Starts from the target's existing custom data, layers the source's payload on top, then
     * forces Tier and the slot keys to the destination tier. An empty source root skips all of
     * this, leaving the target's data unchanged.
     */
    private static void mergeLegacyCustomData(ItemStack from, ItemStack to, int destTier) {
        try {
            CompoundTag fromRoot = from.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            if (fromRoot.isEmpty()) {
                return;
            }
            CompoundTag toRoot = to.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            copyTravelersPayload(fromRoot, toRoot);
            toRoot.putInt("Tier", destTier);
            applyLegacySlotKeys(toRoot, destTier);
            reconcileInventorySizes(toRoot, destTier);
            // The merged tag replaces CUSTOM_DATA as a whole. Because toRoot is a copy, any
            // failure before this line leaves the target's data untouched.
            to.set(DataComponents.CUSTOM_DATA, CustomData.of(toRoot));
        } catch (Throwable t) {
            GearEvolution.LOGGER.warn("[GearEvolution] Traveler's Backpack legacy custom data merge failed", t);
        }
    }

    /**
     * Call right after Tensura transmutes {@code from} to {@code to}.
     */
    public static void afterTensuraEvolution(ItemStack from, ItemStack to) {
        // Unlike preserveBackpackSkinAfterEvolution, this changes the destination stack in place
        // and has no equal-id early return. Equal ids therefore reach evolvedTierOrdinal's same-id
        // branch and step the tier up by one.
        resolve();
        if (!available || from.isEmpty() || to.isEmpty()) {
            return;
        }
        if (!isTravelersBackpack(from) || !isTravelersBackpack(to)) {
            return;
        }

        ResourceLocation fromId = BuiltInRegistries.ITEM.getKey(from.getItem());
        ResourceLocation toId = BuiltInRegistries.ITEM.getKey(to.getItem());

        int destTier = evolvedTierOrdinal(fromId, readTierOrdinalFromStack(from), toId);
        if (destTier < 0) {
            return;
        }
        copyModDataComponents(from, to, destTier);
        mergeLegacyCustomData(from, to, destTier);

    }

    /** Corrects {@code Tier} after migration / upgrades and reapplies slot component floors from {@code Tiers}. */
    public static void repairSlotAndTier(ItemStack stack) {
        resolve();
        if (!available || stack.isEmpty() || !isTravelersBackpack(stack)) {
            return;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // readTierOrdinalFromStack already falls back to the registry tier. Combining again with
        // the registry id raises a stored tier that is lower than the item's catalog position.
        int expected = preferredTierOrdinal(id, readTierOrdinalFromStack(stack));
        if (expected < 0) {
            return;
        }

        try {
            Class<?> modDc = Class.forName(MOD_DATA_COMPONENTS);
            DataComponentType<Integer> tierType = componentTypeForField(modDc, "TIER");
            Integer cur = stack.get(tierType);
            // null is checked first, because cur != expected unboxes cur; the component is written
            // only when the value differs.
            if (cur == null || cur != expected) {
                stack.set(tierType, expected);
            }
        } catch (ClassNotFoundException e) {
            warnReflectionFailure("tier-repair-component-class", MOD_DATA_COMPONENTS, e);
        } catch (Throwable t) {
            warnReflectionFailure("tier-repair", "TIER", t);
        }

        // Runs even when the TIER step failed; slot components are only raised, never lowered.
        applyTierSlotComponentsFromTiers(stack, expected);

        try {
            CompoundTag before = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            // Stacks without custom data get no legacy keys, so the legacy mirror is only kept up
            // where it already exists.
            if (before.isEmpty()) {
                return;
            }
            // before is already a copy. root is copied again so the equality check below compares
            // against the untouched original.
            CompoundTag root = before.copy();
            int current = root.contains("Tier", Tag.TAG_INT) ? root.getInt("Tier") : -1;
            if (current != expected) {
                root.putInt("Tier", expected);
            }
            applyLegacySlotKeys(root, expected);
            reconcileInventorySizes(root, expected);
            // Writes only when something actually changed, so repeated calls on a consistent stack
            // leave CUSTOM_DATA as it is.
            if (!root.equals(before)) {
                stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
            }
        } catch (Throwable t) {
            GearEvolution.LOGGER.warn("[GearEvolution] Traveler's Backpack legacy tier repair failed", t);
        }
    }

    /** Heals CUSTOM_DATA vs ModDataComponents mismatch on Traveler's Backpacks held in either hand or worn in armor slots. */
    public static void repairAllEquippedBackpacks(ServerPlayer player) {
        // Covers both hands and each humanoid armor slot; repairSlotAndTier skips empty stacks and
        // stacks that are not backpacks.
        resolve();
        if (!available) {
            return;
        }
        repairSlotAndTier(player.getMainHandItem());
        repairSlotAndTier(player.getOffhandItem());
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
                repairSlotAndTier(player.getItemBySlot(slot));
            }
        }
    }

    private static void warnReflectionFailure(String diagnosticKey, String failedField, Throwable failure) {
        // Warnings are dropped when the platform does not report the mod as loaded, and each
        // diagnostic key is logged at most once while the set lives.
        if (!isTravelersBackpackInstalled() || !REPORTED_REFLECTION_FAILURES.add(diagnosticKey)) {
            return;
        }
        GearEvolution.LOGGER.warn(
                "[GearEvolution] Traveler's Backpack reflection contract failed "
                        + "(loader={}, modVersion={}, itemClassCandidates={}, field={}): {}",
                travelerLoaderId(),
                travelersBackpackVersion(),
                Arrays.toString(TB_ITEM_CLASS_CANDIDATES),
                failedField,
                failure.toString());
    }

    /**
     * Any error from the platform query counts as not installed, which silences the reflection
     * warnings.
     */
    private static boolean isTravelersBackpackInstalled() {
        try {
            return Platform.isModLoaded("travelersbackpack");
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static String travelerLoaderId() {
        try {
            if (Platform.isFabric()) {
                return "fabric";
            }
            if (Platform.isNeoForge()) {
                return "neoforge";
            }
            return "other";
        } catch (Throwable ignored) {
            return "unknown";
        }
    }

    /**
     * Gives "unknown" when the mod is absent or the lookup throws.
     */
    private static String travelersBackpackVersion() {
        try {
            return Platform.getOptionalMod("travelersbackpack").map(mod -> mod.getVersion()).orElse("unknown");
        } catch (Throwable ignored) {
            return "unknown";
        }
    }
}
