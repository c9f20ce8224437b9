/*
 * Finds attribute modifiers that share an id, both inside an item stack's attribute modifier
 * component and on five player attributes, and turns the findings into short status strings for
 * diagnostics. Each summary calls the matching list method and prints "ok" when that list is
 * empty.
 */
package dev.jalritor.gearevolution.diagnostics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * Server-side checks for duplicate attribute modifier ids on item stacks and players.
 */
public final class GearModifierSanity {
    private GearModifierSanity() {
    }

    /**
     * An id is listed once for each repeat after its first appearance, so an id that appears three
     * times is listed twice. An empty stack or a stack without the component gives an empty list.
     */
    public static List<ResourceLocation> duplicateModifierIdsOnStack(ItemStack stack) {
        if (stack.isEmpty() || !stack.has(DataComponents.ATTRIBUTE_MODIFIERS)) {
            return List.of();
        }
        ItemAttributeModifiers mods = stack.get(DataComponents.ATTRIBUTE_MODIFIERS);
        Set<ResourceLocation> seen = new HashSet<>();
        List<ResourceLocation> dups = new ArrayList<>();
        for (ItemAttributeModifiers.Entry e : mods.modifiers()) {
            ResourceLocation id = e.modifier().id();
            if (!seen.add(id)) {
                dups.add(id);
            }
        }
        // Returns an unmodifiable copy.
        return List.copyOf(dups);
    }

    /**
     * Only these five attributes are inspected; each entry is reported as "label:id", e.g.
     * "armor:somemod:id".
     */
    public static List<String> duplicateModifierIdsOnPlayer(ServerPlayer player) {
        List<String> out = new ArrayList<>();
        checkAttribute(player, Attributes.ARMOR, "armor", out);
        checkAttribute(player, Attributes.ARMOR_TOUGHNESS, "armor_toughness", out);
        checkAttribute(player, Attributes.MAX_HEALTH, "max_health", out);
        checkAttribute(player, Attributes.ATTACK_DAMAGE, "attack_damage", out);
        checkAttribute(player, Attributes.ATTACK_SPEED, "attack_speed", out);
        return out;
    }

    private static void checkAttribute(ServerPlayer player, Holder<Attribute> attr, String label, List<String> out) {
        // Attributes the player lacks are skipped rather than reported.
        AttributeInstance inst = player.getAttribute(attr);
        if (inst == null) {
            return;
        }
        // A fresh set per attribute means the same id used on armor and on max_health is not
        // counted as a duplicate.
        Set<ResourceLocation> seen = new HashSet<>();
        for (AttributeModifier mod : inst.getModifiers()) {
            ResourceLocation id = mod.id();
            if (!seen.add(id)) {
                out.add(label + ":" + id);
            }
        }
    }

    public static String summarizeStack(ItemStack stack) {
        List<ResourceLocation> duplicates = duplicateModifierIdsOnStack(stack);
        if (duplicates.isEmpty()) {
            return "itemAttrMods=ok";
        }
        // The list's own toString supplies the bracketed, comma-separated ids.
        return "itemAttrMods=DUP " + duplicates;
    }

    public static String summarizePlayer(ServerPlayer player) {
        List<String> duplicates = duplicateModifierIdsOnPlayer(player);
        if (duplicates.isEmpty()) {
            return "playerAttrMods=ok";
        }
        return "playerAttrMods=DUP " + duplicates;
    }
}
