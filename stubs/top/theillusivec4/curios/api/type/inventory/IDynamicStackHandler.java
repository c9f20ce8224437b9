// Stand-in for Curios API: the stacks of one curio slot type.
package top.theillusivec4.curios.api.type.inventory;

import net.neoforged.neoforge.items.IItemHandlerModifiable;

public interface IDynamicStackHandler extends IItemHandlerModifiable {
    int getSlots();
}
