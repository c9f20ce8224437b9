// Stand-in for Curios API: per-entity curio inventories; a slot change posts a CurioChangeEvent.
package top.theillusivec4.curios.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import top.theillusivec4.curios.api.event.CurioChangeEvent;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Keeps curio inventories per entity in a weak map, so only entities given slots through setSlots
 * have one; setStackInSlot posts a CurioChangeEvent at once when count, item or components change.
 */
public final class CuriosApi {
    private static final Map<LivingEntity, Inventory> INVENTORIES = new WeakHashMap<>();

    private CuriosApi() {
    }

    /** Empty for an entity that was given no curio slots. */
    public static synchronized Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        return Optional.ofNullable(INVENTORIES.get(entity));
    }

    /** Host side: gives the entity a slot type with the given number of empty slots (or resizes it). */
    public static synchronized void setSlots(LivingEntity entity, String identifier, int size) {
        Inventory inventory = INVENTORIES.computeIfAbsent(entity, e -> new Inventory());
        // Resizing puts in a new empty handler, so stacks already in that slot type are dropped
        // without any event.
        inventory.curios.put(identifier, new StacksHandler(entity, size));
    }

    private static final class Inventory implements ICuriosItemHandler {
        private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

        @Override
        public Map<String, ICurioStacksHandler> getCurios() {
            return Collections.unmodifiableMap(curios);
        }
    }

    private static final class StacksHandler implements ICurioStacksHandler, IDynamicStackHandler {
        private final LivingEntity entity;
        private final ItemStack[] stacks;

        StacksHandler(LivingEntity entity, int size) {
            this.entity = entity;
            this.stacks = new ItemStack[size];
            Arrays.fill(stacks, ItemStack.EMPTY);
        }

        @Override
        public IDynamicStackHandler getStacks() {
            return this;
        }

        @Override
        public int getSlots() {
            return stacks.length;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return stacks[slot];
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            ItemStack previous = stacks[slot];
            stacks[slot] = stack;
            if (previous.getCount() != stack.getCount() || !ItemStack.isSameItemSameComponents(previous, stack)) {
                NeoForge.EVENT_BUS.post(new CurioChangeEvent(entity, previous, stack));
            }
        }
    }
}
