/*
 * Walks a server player's main inventory, armor and offhand lists and passes each stack, with a
 * slot context, to GearReconciliationService, collecting the results in sweep order.
 * sweepVanillaSlots takes plain lists and callbacks instead of the player, so the mapping from
 * index to slot context runs without one. Its afterSweep callback runs once after all three lists;
 * in APPLY mode it reapplies set bonuses, so they see every reconciled stack, and in DRY_RUN mode
 * it does nothing.
 */
package dev.jalritor.gearevolution.reconcile;

import dev.jalritor.gearevolution.sets.GearSetBonusApplicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** Reconciles every stack in a player's vanilla inventory slots. */
public final class PlayerGearReconciler
{
  private PlayerGearReconciler()
  {
  }

  /**
   * Reconciles the vanilla player inventory, armor and offhand; in {@code APPLY} mode the set
   * bonuses are reapplied afterwards.
   */
  public static List<GearReconciliationResult> reconcileVanillaInventory(
    final ServerPlayer player,
    final ReconciliationMode mode)
  {
    Objects.requireNonNull(player, "player");
    Objects.requireNonNull(mode, "mode");
    // The lambda below appends to this list during the sweep; callers get an unmodifiable copy.
    final List<GearReconciliationResult> results = new ArrayList<>();
    final Inventory inventory = player.getInventory();
    sweepVanillaSlots(
      inventory.items,
      inventory.selected,
      inventory.armor,
      inventory.offhand,
      (stack, context) -> results.add(GearReconciliationService.reconcile(
        player, stack, context, mode)),
      mode == ReconciliationMode.APPLY
        ? () -> GearSetBonusApplicator.reapply(player)
        : () ->
        {
        });
    return List.copyOf(results);
  }

  static void sweepVanillaSlots(
    final List<ItemStack> main,
    final int selectedIndex,
    final List<ItemStack> armor,
    final List<ItemStack> offhand,
    final BiConsumer<ItemStack, GearSlotContext> reconciler,
    final Runnable afterSweep)
  {
    Objects.requireNonNull(main, "main");
    Objects.requireNonNull(armor, "armor");
    Objects.requireNonNull(offhand, "offhand");
    Objects.requireNonNull(reconciler, "reconciler");
    Objects.requireNonNull(afterSweep, "afterSweep");

    for (int index = 0; index < main.size(); index++)
    {
      // Only the selected hotbar index is treated as the main hand; every other index gets an
      // inventory label such as "items[3]".
      final GearSlotContext context = index == selectedIndex
        ? GearSlotContext.equipment(EquipmentSlot.MAINHAND)
        : GearSlotContext.inventory("items[" + index + "]");
      reconciler.accept(main.get(index), context);
    }
    for (int index = 0; index < armor.size(); index++)
    {
      // Indexes 0 to 3 map to feet, legs, chest and head; any further entry falls back to an
      // inventory label.
      final GearSlotContext context = index < ARMOR_ORDER.length
        ? GearSlotContext.equipment(ARMOR_ORDER[index])
        : GearSlotContext.inventory("armor[" + index + "]");
      reconciler.accept(armor.get(index), context);
    }
    for (int index = 0; index < offhand.size(); index++)
    {
      // Only the first offhand entry is the offhand equipment slot.
      final GearSlotContext context = index == 0
        ? GearSlotContext.equipment(EquipmentSlot.OFFHAND)
        : GearSlotContext.inventory("offhand[" + index + "]");
      reconciler.accept(offhand.get(index), context);
    }
    afterSweep.run();
  }

  /** Equipment slot for each index of the vanilla armor list, feet first. */
  private static final EquipmentSlot[] ARMOR_ORDER = {
    EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD };
}
