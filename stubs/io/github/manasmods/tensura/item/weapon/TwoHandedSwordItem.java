// Stand-in for Tensura: a sword whose stacks switch between a one-handed and a two-handed modifier set.
package io.github.manasmods.tensura.item.weapon;

import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public class TwoHandedSwordItem extends Item {
    /** New stacks start two-handed. */
    public TwoHandedSwordItem(Item.Properties properties, ItemAttributeModifiers oneHanded,
            ItemAttributeModifiers twoHanded) {
        super(properties
                .component(TensuraDataComponents.ONE_HANDED_MODIFIERS.get(), oneHanded)
                .component(TensuraDataComponents.TWO_HANDED_MODIFIERS.get(), twoHanded)
                .component(DataComponents.ATTRIBUTE_MODIFIERS, twoHanded));
    }

    /** Puts the stack's own one- or two-handed set into its attribute modifiers, if the stack has that set. */
    public void setTwoHanded(ItemStack stack, boolean twoHanded) {
        ItemAttributeModifiers modifiers = stack.get(twoHanded
                ? TensuraDataComponents.TWO_HANDED_MODIFIERS.get()
                : TensuraDataComponents.ONE_HANDED_MODIFIERS.get());
        if (modifiers != null) {
            stack.set(DataComponents.ATTRIBUTE_MODIFIERS, modifiers);
        }
    }
}
