// Stand-in for NeoForge: fired while an item's tooltip lines are built; listeners edit the list.
package net.neoforged.neoforge.event.entity.player;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ItemTooltipEvent extends PlayerEvent {
    private final ItemStack itemStack;
    private final List<Component> toolTip;

    /** The player may be null (tooltips built without a player). */
    public ItemTooltipEvent(ItemStack itemStack, Player player, List<Component> toolTip) {
        super(player);
        this.itemStack = itemStack;
        this.toolTip = toolTip;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public List<Component> getToolTip() {
        return toolTip;
    }
}
