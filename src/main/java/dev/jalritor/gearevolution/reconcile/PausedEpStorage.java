/*
 * Stores a paused EP value inside a stack's custom-data component, under a nested compound whose
 * record also holds the item registry id. pause writes a record through mergePause, which only
 * accepts a finite, non-negative EP strictly above any stored EP for the same item; resume reads a
 * matching record, deletes it and prunes the parent tags that become empty. readPause is the
 * shared gate: a record with another item id or no double EP counts as absent. resume returns
 * stored values as they are; clampToMax is a separate step that caps them.
 */
package dev.jalritor.gearevolution.reconcile;

import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** Custom-data storage for paused EP values. */
public final class PausedEpStorage
{
  private static final String ROOT = "Gearevolution";
  private static final String PAUSED = "paused_ep";
  private static final String EP = "ep";
  private static final String DURABILITY_EP = "durability_ep";
  private static final String ITEM = "item";

  /**
   * A missing durability value reads back as 0.0, because CompoundTag.getDouble yields 0 for an
   * absent key.
   */
  record Paused(double ep, double durabilityEp)
  {
  }

  private PausedEpStorage()
  {
  }

  static void pause(
    final ItemStack stack,
    final OptionalDouble ep,
    final OptionalDouble durabilityEp)
  {
    // Without an EP there is nothing to pause, but a missing durability EP alone is allowed and
    // stored as 0.0.
    if (stack.isEmpty() || ep.isEmpty())
    {
      return;
    }

    // copyTag gives a detached copy, so the stack itself only changes at the final set call.
    final CompoundTag root = stack.getOrDefault(
      DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    final String item = itemId(stack);
    final CompoundTag merged = mergePause(
      pausedTag(root),
      item,
      ep.getAsDouble(),
      durabilityEp.orElse(0.0));
    // A null merge means the EP is invalid or not above the stored one for this item, so the stack
    // is left as it was; for example a stored 40.0 blocks a new 30.0 or 40.0, while 45.0 replaces
    // it.
    if (merged == null)
    {
      return;
    }

    // Reusing the existing root compound keeps any sibling entries stored next to the paused
    // record.
    final CompoundTag gearEvolution = root.contains(ROOT, Tag.TAG_COMPOUND)
      ? root.getCompound(ROOT)
      : new CompoundTag();
    gearEvolution.put(PAUSED, merged);
    root.put(ROOT, gearEvolution);
    stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
  }

  static Optional<Paused> resume(final ItemStack stack)
  {
    if (stack.isEmpty())
    {
      return Optional.empty();
    }
    final CustomData data = stack.get(DataComponents.CUSTOM_DATA);
    if (data == null)
    {
      return Optional.empty();
    }

    final CompoundTag root = data.copyTag();
    final Optional<Paused> paused = readPause(pausedTag(root), itemId(stack));
    if (paused.isEmpty())
    {
      return Optional.empty();
    }

    // readPause only succeeded if the root compound exists, so this returns the real compound and
    // not an empty default.
    final CompoundTag gearEvolution = root.getCompound(ROOT);
    gearEvolution.remove(PAUSED);
    if (gearEvolution.isEmpty())
    {
      root.remove(ROOT);
    }
    else
    {
      root.put(ROOT, gearEvolution);
    }
    if (root.isEmpty())
    {
      // Drop the component entirely rather than leave an empty tag behind.
      stack.remove(DataComponents.CUSTOM_DATA);
    }
    else
    {
      stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }
    return paused;
  }

  /**
   * Builds the replacement paused tag. It is monotonic: returns null when the EP is not finite,
   * negative, or not higher than an existing pause for the same item.
   */
  static CompoundTag mergePause(
    final CompoundTag existing,
    final String itemId,
    final double currentEp,
    final double currentDurabilityEp)
  {
    if (!Double.isFinite(currentEp) || currentEp < 0.0D)
    {
      return null;
    }

    // A bad durability value is coerced to 0.0 instead of rejecting the whole pause, since only
    // the EP decides validity.
    final double safeCurrentDurability =
      Double.isFinite(currentDurabilityEp) && currentDurabilityEp >= 0.0D
        ? currentDurabilityEp
        : 0.0D;
    final Optional<Paused> current = readPause(existing, itemId);
    // A record for a different item reads as empty here, so it is overwritten whatever its EP.
    if (current.isPresent() && current.get().ep() >= currentEp)
    {
      return null;
    }

    final CompoundTag tag = new CompoundTag();
    tag.putDouble(EP, currentEp);
    tag.putDouble(DURABILITY_EP, safeCurrentDurability);
    tag.putString(ITEM, itemId);
    return tag;
  }

  /**
   * Returns a pause only if it has a stored EP and belongs to the given item id.
   */
  static Optional<Paused> readPause(
    final CompoundTag paused,
    final String itemId)
  {
    // An item id mismatch covers stacks whose item changed after pausing; their old record is
    // ignored.
    if (paused == null
          || !paused.contains(EP, Tag.TAG_DOUBLE)
          || !itemId.equals(paused.getString(ITEM)))
    {
      return Optional.empty();
    }
    return Optional.of(new Paused(
      paused.getDouble(EP),
      paused.getDouble(DURABILITY_EP)));
  }

  /**
   * Caps both values at {@code maxEp}; a non-finite or non-positive cap leaves the pause
   * unchanged.
   */
  static Paused clampToMax(final Paused paused, final double maxEp)
  {
    // For example Paused(120, 80) with maxEp 100 becomes Paused(100, 80).
    if (!Double.isFinite(maxEp) || maxEp <= 0.0D)
    {
      return paused;
    }
    return new Paused(
      Math.min(paused.ep(), maxEp),
      Math.min(paused.durabilityEp(), maxEp));
  }

  private static CompoundTag pausedTag(final CompoundTag root)
  {
    if (!root.contains(ROOT, Tag.TAG_COMPOUND))
    {
      return null;
    }
    final CompoundTag gearEvolution = root.getCompound(ROOT);
    return gearEvolution.contains(PAUSED, Tag.TAG_COMPOUND)
      ? gearEvolution.getCompound(PAUSED)
      : null;
  }

  /**
   * The registry key in namespace:path form is what pause stores and what readPause compares
   * against.
   */
  private static String itemId(final ItemStack stack)
  {
    return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
  }
}
