// Stand-in for Traveler's Backpack: a backpack item; a new stack has its tier, the tier's slot counts and an empty container.
package com.tiviacz.travelersbackpack.items;

import com.tiviacz.travelersbackpack.init.ModDataComponents;
import com.tiviacz.travelersbackpack.inventory.Tiers;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemContainerContents;

public class TravelersBackpackItem extends Item {
    public TravelersBackpackItem(Properties properties, int tier) {
        super(properties.component(DataComponents.MAX_STACK_SIZE, 1)
                .component(ModDataComponents.TIER, tier)
                .component(ModDataComponents.STORAGE_SLOTS, Tiers.of(tier).getStorageSlots())
                .component(ModDataComponents.UPGRADE_SLOTS, Tiers.of(tier).getUpgradeSlots())
                .component(ModDataComponents.TOOL_SLOTS, Tiers.of(tier).getToolSlots())
                .component(ModDataComponents.BACKPACK_CONTAINER, ItemContainerContents.EMPTY));
    }
}
