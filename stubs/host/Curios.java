// Stand-in host (example game): the Curios slots players get when Curios is installed (slot types from world.txt).
package host;

import java.util.Map;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

final class Curios {
    private Curios() {
    }

    /** A joining player gets every slot type world.txt lists; a returning one gets back what their slots held. */
    static void equipSlots(ServerPlayer player, Map<String, Integer> slotTypes, ServerPlayer previous) {
        slotTypes.forEach((identifier, size) -> CuriosApi.setSlots(player, identifier, size));
        if (previous == null) {
            return;
        }
        CuriosApi.getCuriosInventory(previous).ifPresent(old -> old.getCurios().forEach((identifier, handler) -> {
            for (int index = 0; index < handler.getStacks().getSlots(); index++) {
                Optional<IDynamicStackHandler> stacks = stacks(player, identifier, index);
                if (stacks.isPresent() && !handler.getStacks().getStackInSlot(index).isEmpty()) {
                    stacks.get().setStackInSlot(index, handler.getStacks().getStackInSlot(index).copy());
                }
            }
        }));
    }

    /** The stacks of that slot type, if the player has a slot at that index. */
    static Optional<IDynamicStackHandler> stacks(ServerPlayer player, String identifier, int index) {
        return CuriosApi.getCuriosInventory(player)
                .map(inventory -> inventory.getCurios().get(identifier))
                .map(ICurioStacksHandler::getStacks)
                .filter(stacks -> index >= 0 && index < stacks.getSlots());
    }

    static ItemStack get(ServerPlayer player, String identifier, int index) {
        return stacks(player, identifier, index).map(stacks -> stacks.getStackInSlot(index)).orElse(ItemStack.EMPTY);
    }

    /** Curios posts its change event when the slot's stack changes. */
    static void set(ServerPlayer player, String identifier, int index, ItemStack stack) {
        stacks(player, identifier, index).ifPresent(stacks -> stacks.setStackInSlot(index, stack));
    }
}
