/*
 * Rebuilds a stack's trait-driven state. It rescales the EP gain component from a stored baseline
 * by the product of the trait multipliers, and it replaces the trait-owned attribute modifiers
 * with ones built from the trait catalog for the given slot. Trait modifiers are recognized only
 * by the "gearevolution" namespace and a "trait_" path prefix: traitModifierId produces such ids,
 * and stripOwnedLayer and mergeAttributeModifiers filter them out, so apply can be rerun without
 * stacking duplicates. The baseline is kept in GearTraitStorage, so each pass multiplies the
 * original value rather than an already scaled one. EP gain is read and written through
 * EpGainAccess, which defaults to Tensura's data component.
 */
package dev.jalritor.gearevolution.trait;

import dev.jalritor.gearevolution.GearEvolutionServices;
import dev.jalritor.gearevolution.compat.TravelersBackpackEvolutionCompat;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;
import dev.jalritor.gearevolution.integration.GearAttributeAccess;
import dev.jalritor.gearevolution.integration.GearTooltipTracking;

import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.OptionalDouble;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/** Applies trait EP scaling and trait attribute modifiers to a stack. */
public final class GearTraitApplicator {
    /**
     * read returns empty when the EP_GAIN component is absent, so callers can tell a stack with no
     * EP gain apart from one that stores zero.
     */
    private static final EpGainAccess TENSURA_EP_GAIN = new EpGainAccess() {
        @Override
        public java.util.OptionalDouble read(ItemStack stack) {
            return stack.has(TensuraDataComponents.EP_GAIN.get())
                    ? java.util.OptionalDouble.of(stack.getOrDefault(TensuraDataComponents.EP_GAIN.get(), 0.0D))
                    : java.util.OptionalDouble.empty();
        }

        @Override
        public void write(ItemStack stack, double value) {
            stack.set(TensuraDataComponents.EP_GAIN.get(), value);
        }
    };

    private GearTraitApplicator() {
    }

    /** Apply traits present on {@code stack} for a given slot (EP scaling first). */
    public static void apply(EquipmentSlot slot, ItemStack stack) {
        apply(slot, stack, TENSURA_EP_GAIN);
    }

    /**
     * Takes the EP gain accessor as a parameter, so a caller can supply an EpGainAccess other than
     * the Tensura component.
     */
    static void apply(EquipmentSlot slot, ItemStack stack, EpGainAccess epGainAccess) {
        Objects.requireNonNull(stack, "stack");
        Objects.requireNonNull(epGainAccess, "epGainAccess");
        if (stack.isEmpty()) {
            return;
        }
        // Old trait modifiers are always removed; nothing is reapplied for disabled families or suppressed stacks.
        stripOwnedLayer(stack);
        // On this path the EP gain component is left as it is, unlike the traits-disabled and
        // no-traits paths below, which restore the baseline.
        if (!GearRuntimeConfig.isFamilyEnabled(TravelersBackpackEvolutionCompat.effectiveChainItemId(stack))
                || GearTooltipTracking.isSuppressed(stack, TravelersBackpackEvolutionCompat.effectiveChainItemId(stack))) {
            return;
        }

        OptionalDouble currentEpGain = epGainAccess.read(stack);
        // With traits turned off, the baseline is written back only when both the component and a
        // stored baseline exist; the baseline itself stays in storage.
        if (!GearRuntimeConfig.enableTraits) {
            if (currentEpGain.isPresent() && GearTraitStorage.hasBaseEpGain(stack)) {
                epGainAccess.write(stack, GearTraitStorage.getBaseEpGainOr(stack, 0D));
            }
            return;
        }
        List<ResourceLocation> ids = GearTraitStorage.readTraitIds(stack);
        // A stack whose trait list is empty, or holds only unparseable entries, gets its baseline
        // back, which undoes any earlier scaling.
        if (ids.isEmpty()) {
            if (currentEpGain.isPresent() && GearTraitStorage.hasBaseEpGain(stack)) {
                epGainAccess.write(stack, GearTraitStorage.getBaseEpGainOr(stack, 0D));
            }
            return;
        }

        if (currentEpGain.isPresent()) {
            // A stored baseline wins. On the first pass the current value becomes the baseline and
            // is persisted. Example: current 10 with multipliers 1.5 and 2 stores base 10 and
            // writes 30; the next call computes 10 * 3 = 30 again, not 90.
            double base = GearTraitStorage.getBaseEpGainOr(stack, currentEpGain.orElseThrow());
            if (!GearTraitStorage.hasBaseEpGain(stack)) {
                GearTraitStorage.ensureBaseEpGain(stack, base);
            }
            double gain = base * epGainMultiplier(stack);
            // If base times the multiplier overflows to infinity or gives NaN, the unscaled
            // baseline is written instead.
            epGainAccess.write(stack, Double.isFinite(gain) ? gain : base);
        }
        // With no slot, only the EP gain is updated, and the trait modifiers stripped above stay
        // removed.
        if (slot == null) {
            return;
        }

        List<ItemAttributeModifiers.Entry> traitEntries = new ArrayList<>();
        for (ResourceLocation id : ids) {
            TraitDefinition def = GearEvolutionServices.traitCatalog().get(id).orElse(null);
            // Ids missing from the catalog add no modifiers.
            if (def == null) {
                continue;
            }
            // Attack damage and speed bonuses apply only when applying for the main hand, and they
            // are scoped to the MAINHAND group.
            if (def.attackDamageBonus() != 0 && slot == EquipmentSlot.MAINHAND) {
                ResourceLocation modId = traitModifierId(id, "atk");
                traitEntries.add(new ItemAttributeModifiers.Entry(Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(modId, def.attackDamageBonus(), AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND));
            }
            if (def.attackSpeedBonus() != 0 && slot == EquipmentSlot.MAINHAND) {
                ResourceLocation modId = traitModifierId(id, "spd");
                traitEntries.add(new ItemAttributeModifiers.Entry(Attributes.ATTACK_SPEED,
                        new AttributeModifier(modId, def.attackSpeedBonus(), AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND));
            }
            // Armor bonuses apply only to humanoid armor slots. The modifier id gets "_" plus the
            // slot group's serialized name appended, so each armor slot has its own id.
            if (def.armorBonus() != 0 && slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
                EquipmentSlotGroup g = slotGroup(slot);
                if (g != null) {
                    ResourceLocation baseId = traitModifierId(id, "armor");
                    ResourceLocation modId = ResourceLocation.fromNamespaceAndPath(
                            baseId.getNamespace(), baseId.getPath() + "_" + g.getSerializedName());
                    traitEntries.add(new ItemAttributeModifiers.Entry(Attributes.ARMOR,
                            new AttributeModifier(modId, def.armorBonus(), AttributeModifier.Operation.ADD_VALUE),
                            g));
                }
            }
        }
        // Only entries built from known traits in this pass end up as the trait layer.
        mergeAttributeModifiers(stack, traitEntries);
    }

    /**
     * Example: trait "foo:sharp" with kind "atk" becomes gearevolution:trait_atk/foo/sharp, which
     * the "trait_" prefix filter later matches.
     */
    private static ResourceLocation traitModifierId(ResourceLocation traitId, String kind) {
        return ResourceLocation.fromNamespaceAndPath("gearevolution",
                "trait_" + kind + "/" + traitId.getNamespace() + "/" + traitId.getPath());
    }

    /** Product of EP multipliers from all valid trait ids on the stack. */
    public static double epGainMultiplier(ItemStack stack) {
        // The neutral factor 1.0 leaves EP gain unchanged when traits are disabled.
        if (!GearRuntimeConfig.enableTraits) {
            return 1.0D;
        }
        double factor = 1.0D;
        for (ResourceLocation id : GearTraitStorage.readTraitIds(stack)) {
            TraitDefinition def = GearEvolutionServices.traitCatalog().get(id).orElse(null);
            if (def == null) {
                continue;
            }
            // Any non-finite intermediate product makes the whole result 1.0 and drops every
            // multiplier; for example, 1e200 times 1e200 is infinite, so 1.0 is returned.
            double next = factor * def.epGainMultiplier();
            if (!Double.isFinite(next)) {
                return 1.0D;
            }
            factor = next;
        }
        return factor;
    }

    /**
     * Only the four humanoid armor slots map to a group. Any other slot gives null, and apply then
     * adds no armor modifier.
     */
    private static EquipmentSlotGroup slotGroup(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> EquipmentSlotGroup.HEAD;
            case CHEST -> EquipmentSlotGroup.CHEST;
            case LEGS -> EquipmentSlotGroup.LEGS;
            case FEET -> EquipmentSlotGroup.FEET;
            default -> null;
        };
    }

    /** Remove only trait-owned modifiers from the stack list; all other modifiers are kept. */
    public static void stripOwnedLayer(ItemStack stack) {
        // Reads the raw component; when the component is absent there is nothing to strip.
        ItemAttributeModifiers current = stack.get(DataComponents.ATTRIBUTE_MODIFIERS);
        if (current == null) {
            return;
        }
        List<ItemAttributeModifiers.Entry> kept = new ArrayList<>();
        for (ItemAttributeModifiers.Entry e : current.modifiers()) {
            ResourceLocation id = e.modifier().id();
            // Trait-owned IDs: gearevolution:trait_atk/..., trait_spd/..., trait_armor/..._<slot>.
            if ("gearevolution".equals(id.getNamespace()) && id.getPath().startsWith("trait_")) {
                continue;
            }
            kept.add(e);
        }
        // An unchanged size means no trait entry was found, so the component is not rewritten.
        if (kept.size() == current.modifiers().size()) {
            return;
        }
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(kept, current.showInTooltip()));
    }

    /**
     * Filters trait-owned entries again from what GearAttributeAccess.read returns, then appends
     * the fresh entries, so old trait modifiers are not kept next to new ones. The component is
     * written even when traitEntries is empty.
     */
    private static void mergeAttributeModifiers(ItemStack stack, List<ItemAttributeModifiers.Entry> traitEntries) {
        ItemAttributeModifiers current = GearAttributeAccess.read(stack);
        List<ItemAttributeModifiers.Entry> kept = new ArrayList<>();
        for (ItemAttributeModifiers.Entry e : current.modifiers()) {
            ResourceLocation id = e.modifier().id();
            if ("gearevolution".equals(id.getNamespace()) && id.getPath().startsWith("trait_")) {
                continue;
            }
            kept.add(e);
        }
        kept.addAll(traitEntries);
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(kept, current.showInTooltip()));
    }

    /**
     * read yields empty when the stack has no EP gain value, and write stores the given value.
     */
    interface EpGainAccess {
        java.util.OptionalDouble read(ItemStack stack);

        void write(ItemStack stack, double value);
    }
}
