// Stand-in for Minecraft 1.21.1: an item worn in one armour slot.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public class ArmorItem extends Item {
    private final EquipmentSlot slot;
    private final ItemAttributeModifiers defaultModifiers;

    /** The armour's modifiers are its defaults, not a component: a fresh stack carries none of its own. */
    public ArmorItem(EquipmentSlot slot, Properties properties, ItemAttributeModifiers defaultModifiers) {
        super(properties);
        this.slot = slot;
        this.defaultModifiers = defaultModifiers;
    }

    public EquipmentSlot getEquipmentSlot() {
        return slot;
    }

    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        return defaultModifiers;
    }
}
