/*
 * Builds the stack's new modifier list by starting from a prototype copy that carries the current
 * item's default modifiers. For two-handed swords, refreshNativeModes first resets the native
 * handedness sets on both the prototype and the stack. The defaults of the current and previous
 * item together form a removal set, matched by Key. Existing entries outside that set, and outside
 * GearStatMilestoneApplicator's owned ids, are appended after the defaults. The component is
 * written only when the result differs.
 */
package dev.jalritor.gearevolution.reconcile;

import dev.jalritor.gearevolution.integration.GearAttributeAccess;

import io.github.manasmods.tensura.item.weapon.TwoHandedSwordItem;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/// Rebuilds a stack's attribute modifiers on top of its item's defaults.
///
/// Entries matching the defaults of the current or previous item, and
/// Gearevolution's own milestone modifiers, are dropped from the existing
/// set; every other custom entry is kept. For Tensura two-handed swords the
/// one- and two-handed modifier sets are reset to the item's defaults while
/// keeping the stack's current handedness.
final class GearAttributeRebaser {
    /**
     * Equality deliberately leaves out the modifier amount. A default entry with a changed amount
     * still matches, and it is dropped rather than kept as custom.
     */
    private record Key(
            Holder<Attribute> attribute,
            ResourceLocation id,
            EquipmentSlotGroup slot,
            AttributeModifier.Operation operation) {
        static Key of(ItemAttributeModifiers.Entry entry) {
            return new Key(entry.attribute(), entry.modifier().id(),
                    entry.slot(), entry.modifier().operation());
        }
    }

    private GearAttributeRebaser() {}

    /**
     * previousItem may be null, unregistered or the registry's default entry; in each of these
     * cases only the current item's defaults are removed.
     */
    static void rebase(ItemStack stack, ResourceLocation previousItem) {
        ItemAttributeModifiers current = GearAttributeAccess.read(stack);

        // The copy keeps all other components, so setTwoHanded inside refreshNativeModes sees the
        // stack's real state, and the original stays untouched until the final set.
        ItemStack prototype = stack.copy();
        prototype.set(
                DataComponents.ATTRIBUTE_MODIFIERS,
                stack.getItem()
                        .getDefaultInstance()
                        .getOrDefault(
                                DataComponents.ATTRIBUTE_MODIFIERS,
                                ItemAttributeModifiers.EMPTY
                        )
        );
        // Must run before the prototype is read back, so anything setTwoHanded writes to the
        // prototype is counted as a default.
        refreshNativeModes(stack, prototype, current);
        ItemAttributeModifiers desiredDefaults = GearAttributeAccess.read(prototype);

        Set<Key> defaultKeys = new HashSet<>();
        desiredDefaults.modifiers().forEach(entry -> defaultKeys.add(Key.of(entry)));
        // The default-key check excludes the registry's fallback item, which the registry can also
        // return for unknown ids.
        if (previousItem != null && BuiltInRegistries.ITEM.containsKey(previousItem)
                && !previousItem.equals(BuiltInRegistries.ITEM.getDefaultKey())) {
            ItemStack previous = new ItemStack(BuiltInRegistries.ITEM.get(previousItem));
            GearAttributeAccess.read(previous).modifiers()
                    .forEach(entry -> defaultKeys.add(Key.of(entry)));
        }

        // Defaults come first, followed by kept custom entries in their existing order.
        List<ItemAttributeModifiers.Entry> rebuilt =
                new ArrayList<>(desiredDefaults.modifiers());
        for (ItemAttributeModifiers.Entry entry : current.modifiers()) {
            // Milestone modifiers are always stripped here, so they must be reapplied afterwards
            // if they are still wanted.
            if (!defaultKeys.contains(Key.of(entry))
                    && !GearStatMilestoneApplicator.isOwnedModifierId(
                    entry.modifier().id())) {
                rebuilt.add(entry);
            }
        }

        // Keeps the stack's tooltip flag instead of the defaults' flag.
        ItemAttributeModifiers replacement = new ItemAttributeModifiers(
                List.copyOf(rebuilt), current.showInTooltip());
        // Skips the write when nothing changed, leaving the component untouched.
        if (!replacement.equals(stack.get(DataComponents.ATTRIBUTE_MODIFIERS))) {
            stack.set(DataComponents.ATTRIBUTE_MODIFIERS, replacement);
        }
    }

    private static void refreshNativeModes(
            ItemStack stack,
            ItemStack prototype,
            ItemAttributeModifiers current) {
        if (!(stack.getItem() instanceof TwoHandedSwordItem sword)) {
            return;
        }

        DataComponentType<ItemAttributeModifiers> oneHandedType =
                TensuraDataComponents.ONE_HANDED_MODIFIERS.get();
        DataComponentType<ItemAttributeModifiers> twoHandedType =
                TensuraDataComponents.TWO_HANDED_MODIFIERS.get();
        ItemAttributeModifiers oneHandedModifiers = stack.get(oneHandedType);
        ItemAttributeModifiers twoHandedModifiers = stack.get(twoHandedType);
        // The stack counts as one-handed only if its modifiers contain the one-handed set alone.
        boolean oneHanded = matchesNativeEntries(current, oneHandedModifiers)
                && !matchesNativeEntries(current, twoHandedModifiers);

        // Handedness was measured against the stack's old sets above, before they are overwritten
        // with the item's reference sets.
        ItemStack reference = stack.getItem().getDefaultInstance();
        ItemAttributeModifiers referenceOne = reference.get(oneHandedType);
        ItemAttributeModifiers referenceTwo = reference.get(twoHandedType);
        // If the default instance lacks either set, neither the stack nor the prototype changes,
        // and plain default modifiers are used.
        if (referenceOne == null || referenceTwo == null) {
            return;
        }
        prototype.set(oneHandedType, referenceOne);
        prototype.set(twoHandedType, referenceTwo);
        sword.setTwoHanded(prototype, !oneHanded);
        stack.set(oneHandedType, referenceOne);
        stack.set(twoHandedType, referenceTwo);
    }

    private static boolean matchesNativeEntries(
            ItemAttributeModifiers current,
            ItemAttributeModifiers candidate) {
        // A null or empty set never matches. Otherwise every entry must appear, compared with full
        // equality including the amount. For example, the set {A, B} matches the current list {A,
        // B, C}.
        return candidate != null && !candidate.modifiers().isEmpty()
                && candidate.modifiers().stream().allMatch(current.modifiers()::contains);
    }
}
