/*
 * Rebuilds the specialization and trait lines of a tooltip. It first removes lines carrying its
 * own keys, then adds a specialization line when one is stored. Only if traits are visible does it
 * add a header followed by one line per trait id.
 */
package dev.jalritor.gearevolution.client;

import dev.jalritor.gearevolution.integration.GearTooltipTracking;
import dev.jalritor.gearevolution.trait.GearTraitStorage;

import java.util.HashSet;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Appends the specialization and trait lines stored in {@link GearTraitStorage} to item tooltips.
 */
public final class GearTraitTooltip {

    private GearTraitTooltip() {
    }

    public static void append(ItemStack stack, List<Component> lines) {
        if (stack.isEmpty()) {
            return;
        }
        // Strip lines this class owns (current traits + header + spec) so they are not duplicated.
        HashSet<String> ownedKeys = new HashSet<>();
        ownedKeys.add("tooltip.gearevolution.specialization");
        ownedKeys.add("tooltip.gearevolution.traits_header");
        // Trait keys turn namespace and path separators into dots, so an id mod:combat/keen
        // becomes trait.mod.combat.keen; only traits currently on the stack are collected here.
        for (ResourceLocation id : GearTraitStorage.readTraitIds(stack)) {
            ownedKeys.add("trait." + id.getNamespace() + "." + id.getPath().replace('/', '.'));
        }
        lines.removeIf(line -> line.getContents() instanceof TranslatableContents translation
                && ownedKeys.contains(translation.getKey()));

        String spec = GearTraitStorage.getToolSpecializationOr(stack, "");
        // A blank specialization adds no line, and this line does not depend on trait visibility.
        if (!spec.isBlank()) {
            lines.add(Component.translatable(
                    "tooltip.gearevolution.specialization",
                    Component.translatable("toolspecialization." + spec)));
        }

        // Hidden traits stop here, after the specialization line has already been added.
        if (!GearTooltipTracking.traitsVisible(stack)) {
            return;
        }
        List<ResourceLocation> traits = GearTraitStorage.readTraitIds(stack);
        // No header is added when the stack has no traits.
        if (traits.isEmpty()) {
            return;
        }
        lines.add(Component.translatable("tooltip.gearevolution.traits_header"));
        for (ResourceLocation id : traits) {
            lines.add(Component.translatable("trait." + id.getNamespace() + "." + id.getPath().replace('/', '.')));
        }
    }
}
