package dev.jalritor.gearevolution.reconcile;

import dev.jalritor.gearevolution.chain.BuiltinGearChain;
import dev.jalritor.gearevolution.chain.StatScalingKind;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;
import dev.jalritor.gearevolution.integration.GearAttributeAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * Owns add-value attribute modifiers for the melee/armor stat-scaling chains.
 *
 * <p>Melee adds attack damage, armor adds armor. Three fixed slots unlock at ep fractions
 * {@code 0.25 / 0.5 / 0.75 * maxEp}; entries not owned by gear-evolution are preserved. Owned
 * entries are always stripped before the earned ones are re-added, so disabling stat scaling
 * removes them on the next reconcile.
 */
public final class GearStatMilestoneApplicator
{
  /** Stable id for the 25%-maxEp stat milestone slot. */
  public static final ResourceLocation STAT_MILESTONE_25 =
    ResourceLocation.fromNamespaceAndPath("gearevolution", "stat_milestone_25");
  /** Stable id for the 50%-maxEp stat milestone slot. */
  public static final ResourceLocation STAT_MILESTONE_50 =
    ResourceLocation.fromNamespaceAndPath("gearevolution", "stat_milestone_50");
  /** Stable id for the 75%-maxEp stat milestone slot. */
  public static final ResourceLocation STAT_MILESTONE_75 =
    ResourceLocation.fromNamespaceAndPath("gearevolution", "stat_milestone_75");

  /** Milestone fractions, lowest first. Index matches the id constants above. */
  private static final List<Double> FRACTIONS = List.of(0.25D, 0.50D, 0.75D);

  /** Stable ids paired with the same slot index as {@link #FRACTIONS}. */
  private static final List<ResourceLocation> IDS =
    List.of(STAT_MILESTONE_25, STAT_MILESTONE_50, STAT_MILESTONE_75);

  /** Fast membership check for the unscoped (mainhand) ids. */
  private static final Set<ResourceLocation> ID_SET = Set.copyOf(IDS);

  private GearStatMilestoneApplicator()
  {
  }

  /**
   * Pure helper exposed for tests: the milestone fractions {@code ep} has reached for a given
   * {@code maxEp}.
   *
   * @param ep cached ascension progress.
   * @param maxEp effective maximum ascension progress.
   * @return ordered fractions (a subset of {@code [0.25, 0.50, 0.75]}); empty when {@code maxEp}
   *     is non-positive.
   */
  public static List<Double> earnedFractions(final double ep, final double maxEp)
  {
    // A non-positive maxEp would put every threshold at or below zero and grant all milestones to
    // any ep, so nothing is earned instead.
    if (maxEp <= 0)
    {
      return List.of();
    }
    final List<Double> earned = new ArrayList<>(FRACTIONS.size());
    for (final double fraction : FRACTIONS)
    {
      // Thresholds ascend, so the result is always a prefix of FRACTIONS; reapply depends on this
      // to pair each earned fraction with the id at the same index. For example, ep 60 and maxEp
      // 100 reach 25 and 50 but not 75, giving [0.25, 0.50].
      if (ep >= maxEp * fraction)
      {
        earned.add(fraction);
      }
    }
    return List.copyOf(earned);
  }

  /** Rebuilds the stack's owned stat milestone modifiers for the current ep. */
  public static void reapply(
    final ItemStack stack,
    final BuiltinGearChain chain,
    final double ep,
    final double maxEp)
  {
    if (stack == null || stack.isEmpty())
    {
      return;
    }

    final ItemAttributeModifiers current = GearAttributeAccess.read(stack);
    final List<ItemAttributeModifiers.Entry> rebuilt =
      new ArrayList<>(current.modifiers().size() + IDS.size());
    // copy-and-strip: every entry except ours is preserved verbatim.
    for (final ItemAttributeModifiers.Entry entry : current.modifiers())
    {
      // Owned ids are stripped for every slot scope, so entries left over from a different chain
      // or from disabled scaling are dropped here.
      if (!isOwnedModifierId(entry.modifier().id()))
      {
        rebuilt.add(entry);
      }
    }

    // A null chain counts as NONE: owned entries are still stripped and none are re-added.
    final StatScalingKind scaling = chain == null
      ? StatScalingKind.NONE
      : chain.statScaling();
    // The NONE check must stay ahead of attributeFor and slotFor, which throw for NONE.
    if (GearRuntimeConfig.enableStatScaling
          && scaling != StatScalingKind.NONE)
    {
      final Holder<Attribute> attribute = attributeFor(scaling);
      final EquipmentSlotGroup slot = slotFor(scaling);
      final double multiplier = amountMultiplierFor(scaling);
      final List<Double> earned = earnedFractions(ep, maxEp);
      // IDS.get(index) is valid only because earned is a prefix of FRACTIONS, as noted in
      // earnedFractions.
      for (int index = 0; index < earned.size(); index++)
      {
        final double fraction = earned.get(index);
        // Each milestone is its own ADD_VALUE modifier, so the amounts add up. With all three
        // earned, melee gains 0.25 + 0.5 + 0.75 = 1.5 and armor gains 0.5 + 1.0 + 1.5 = 3.0, each
        // times its config multiplier.
        rebuilt.add(new ItemAttributeModifiers.Entry(
          attribute,
          new AttributeModifier(
            scopedId(IDS.get(index), slot),
            baseAmount(scaling, fraction) * multiplier,
            AttributeModifier.Operation.ADD_VALUE),
          slot));
      }
    }

    // The original tooltip visibility flag is carried over unchanged.
    final ItemAttributeModifiers replacement =
      new ItemAttributeModifiers(List.copyOf(rebuilt), current.showInTooltip());
    // Only write when something actually changed.
    if (!replacement.equals(current))
    {
      stack.set(DataComponents.ATTRIBUTE_MODIFIERS, replacement);
    }
  }

  /**
   * Returns true when the modifier id is owned by gear-evolution. Stat-scaling ids are kept
   * even when the feature is disabled so reconcile can remove stale gear-evolution-owned
   * entries.
   */
  public static boolean isOwnedModifierId(final ResourceLocation id)
  {
    if (ID_SET.contains(id))
    {
      return true;
    }

    // Mainhand ids are unscoped and already matched by ID_SET. Only the four armor groups carry a
    // suffix.
    for (final EquipmentSlotGroup slot : List.of(
      EquipmentSlotGroup.HEAD,
      EquipmentSlotGroup.CHEST,
      EquipmentSlotGroup.LEGS,
      EquipmentSlotGroup.FEET))
    {
      for (final ResourceLocation baseId : IDS)
      {
        if (scopedId(baseId, slot).equals(id))
        {
          return true;
        }
      }
    }
    return false;
  }

  private static ResourceLocation scopedId(
    final ResourceLocation baseId,
    final EquipmentSlotGroup slot)
  {
    // Mainhand keeps the bare id. Other groups append their serialized name, so the 25% slot on
    // HEAD becomes stat_milestone_25_head.
    return slot == EquipmentSlotGroup.MAINHAND
      ? baseId
      : ResourceLocation.fromNamespaceAndPath(
        baseId.getNamespace(),
        baseId.getPath() + "_" + slot.getSerializedName());
  }

  /** The vanilla attribute a scaling kind modifies. */
  static Holder<Attribute> attributeFor(final StatScalingKind scaling)
  {
    return switch (scaling)
    {
      case MELEE_WEAPON -> Attributes.ATTACK_DAMAGE;
      case ARMOR_HEAD, ARMOR_CHEST, ARMOR_LEGS, ARMOR_FEET -> Attributes.ARMOR;
      // reapply never passes NONE; this branch exists only to make the switch exhaustive.
      case NONE -> throw new IllegalArgumentException("NONE has no stat milestone attribute");
    };
  }

  /** The equipment-slot group the modifier applies to for a scaling kind. */
  static EquipmentSlotGroup slotFor(final StatScalingKind scaling)
  {
    return switch (scaling)
    {
      case MELEE_WEAPON -> EquipmentSlotGroup.MAINHAND;
      case ARMOR_HEAD -> EquipmentSlotGroup.HEAD;
      case ARMOR_CHEST -> EquipmentSlotGroup.CHEST;
      case ARMOR_LEGS -> EquipmentSlotGroup.LEGS;
      case ARMOR_FEET -> EquipmentSlotGroup.FEET;
      case NONE -> throw new IllegalArgumentException("NONE has no stat milestone slot");
    };
  }

  /**
   * Every non-melee kind reaching this method is an armor kind, so it takes the armor multiplier.
   */
  private static double amountMultiplierFor(final StatScalingKind scaling)
  {
    return scaling == StatScalingKind.MELEE_WEAPON
      ? GearRuntimeConfig.statScalingMeleeAmountMultiplier
      : GearRuntimeConfig.statScalingArmorAmountMultiplier;
  }

  private static double baseAmount(
    final StatScalingKind scaling,
    final double fraction)
  {
    // Armor gets twice the melee base per milestone. For example, 0.5 becomes 1.0 armor before the
    // multiplier.
    return scaling == StatScalingKind.MELEE_WEAPON
      ? fraction
      : fraction * 2.0D;
  }
}
