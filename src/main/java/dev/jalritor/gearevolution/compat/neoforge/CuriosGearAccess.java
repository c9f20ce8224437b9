/*
 * Connects Curios accessory slots to gear reconciliation and kill EP. Each curio slot is addressed
 * by a GearSlotContext built from the slot identifier and index. Every method walks the player's
 * Curios inventory the same way and does nothing when the player has none. Slot changes and
 * committed kills do not reconcile on the spot: they add the player's UUID to one shared,
 * deduplicating queue. The post-tick listener drains that queue and reconciles the vanilla
 * inventory and then all curio slots in apply mode. Kill paths write evolved stacks back through
 * per-slot callbacks.
 */
package dev.jalritor.gearevolution.compat.neoforge;

import dev.jalritor.gearevolution.handler.GearKillEpHandler;
import dev.jalritor.gearevolution.reconcile.GearReconciliationResult;
import dev.jalritor.gearevolution.reconcile.GearReconciliationService;
import dev.jalritor.gearevolution.reconcile.GearSlotContext;
import dev.jalritor.gearevolution.reconcile.PlayerGearReconciler;
import dev.jalritor.gearevolution.reconcile.ReconciliationMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.event.CurioChangeEvent;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Curios adapter for accessory EP capture and reconciliation. It records the
 * stack observed in each equipped curio slot.
 */
public final class CuriosGearAccess {
    /**
     * The change listener, the kill path and the tick drain all share this queue. It holds UUIDs,
     * not player objects, so a player who leaves before the drain is looked up, not found and
     * skipped.
     */
    private static final PostCommitPlayerQueue POST_COMMIT_RECONCILIATIONS =
            new PostCommitPlayerQueue();

    private CuriosGearAccess() {}

    /** Captures the stack in every curio slot for kill attribution. */
    public static Map<GearSlotContext, ItemStack> captureKillSources(ServerPlayer player) {
        // Every slot is recorded, empty ones included, keyed by identifier plus index. A player
        // without a Curios inventory gets an empty, mutable map.
        HashMap<GearSlotContext, ItemStack> sources = new HashMap<>();
        CuriosApi.getCuriosInventory(player).ifPresent(inventory -> inventory.getCurios()
                .forEach((identifier, handler) -> {
                    IDynamicStackHandler stacks = handler.getStacks();
                    for (int index = 0; index < stacks.getSlots(); index++) {
                        sources.put(GearSlotContext.curios(identifier, index), stacks.getStackInSlot(index));
                    }
                }));
        return sources;
    }

    /** Registers the Curios change listener and the post-tick reconciliation drain. */
    public static void registerChangeListener() {
        // Both listeners are needed for queued work to run, since nothing else in this class
        // drains the queue.
        NeoForge.EVENT_BUS.addListener(CuriosGearAccess::onCurioChange);
        NeoForge.EVENT_BUS.addListener(CuriosGearAccess::onServerTickPost);
    }

    /**
     * Queues one post-event apply-mode reconciliation for a player. Multiple requests
     * before the next drain collapse into one work item.
     */
    public static void queuePostCommitReconciliation(ServerPlayer player) {
        Objects.requireNonNull(player, "player");
        // Requests are deduplicated by UUID, so three curio changes for one player before the
        // drain give one reconciliation.
        POST_COMMIT_RECONCILIATIONS.enqueue(player.getUUID());
    }

    /** Discards queued reconciliations. */
    public static void clearPostCommitReconciliations() {
        POST_COMMIT_RECONCILIATIONS.clear();
    }

    /** Reconciles every recognized equipped item across all Curios slots. */
    public static List<GearReconciliationResult> reconcileEquipped(
            ServerPlayer player, ReconciliationMode mode) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(mode, "mode");
        List<GearReconciliationResult> results = new ArrayList<>();
        CuriosApi.getCuriosInventory(player).ifPresent(inventory -> inventory.getCurios()
                .forEach((identifier, handler) -> {
            IDynamicStackHandler stacks = handler.getStacks();
            for (int index = 0; index < stacks.getSlots(); index++) {
                ItemStack stack = stacks.getStackInSlot(index);
                // Empty and unrecognized stacks produce no result, so the returned list can be
                // shorter than the slot count or empty.
                if (stack.isEmpty() || !GearReconciliationService.isRecognized(stack)) {
                    continue;
                }
                // This copies the loop counter because the write-back lambda can only capture an
                // effectively final variable.
                int slotIndex = index;
                GearReconciliationResult result = GearReconciliationService.reconcile(
                        player, stack, GearSlotContext.curios(identifier, slotIndex), mode);
                results.add(result);
                // In apply mode, write a changed stack back into its slot.
                ChangedSlotWriteback.ifChanged(stack, mode == ReconciliationMode.APPLY && result.changed(),
                        changed -> stacks.setStackInSlot(slotIndex, changed));
            }
        }));
        // The returned list is unmodifiable and holds results in the order the slots were visited.
        return List.copyOf(results);
    }

    /** Awards equipped-accessory kill EP to the killing player. */
    public static void applyKillEffects(ServerPlayer player, LivingEntity victim) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(victim, "victim");
        CuriosApi.getCuriosInventory(player).ifPresent(inventory -> inventory.getCurios()
                .forEach((identifier, handler) -> {
            IDynamicStackHandler stacks = handler.getStacks();
            for (int index = 0; index < stacks.getSlots(); index++) {
                ItemStack stack = stacks.getStackInSlot(index);
                if (stack.isEmpty() || !GearReconciliationService.isRecognized(stack)) {
                    continue;
                }
                int slotIndex = index;
                GearSlotContext context = GearSlotContext.curios(identifier, slotIndex);
                // The stack is brought to its applied state before kill EP is awarded; the result
                // is not used here.
                GearReconciliationService.reconcile(player, stack, context, ReconciliationMode.APPLY);
                // The callback given here is the only way this method replaces the slot's stack.
                GearKillEpHandler.applyAccessoryKill(
                        player, victim, stack, context, evolved -> stacks.setStackInSlot(slotIndex, evolved));
            }
        }));
    }

    /**
     * Awards kill EP after a committed kill: direct kill effects, or only addon effects when
     * tensura_tno is loaded. Then queues a reconciliation for the player.
     */
    public static void afterCommittedKill(ServerPlayer player, LivingEntity victim) {
        // With tensura_tno loaded, only addon effects run here. Without it, applyKillEffects does
        // the full reconcile-and-award pass.
        if (!ModList.get().isLoaded("tensura_tno")) {
            applyKillEffects(player, victim);
        } else {
            CuriosApi.getCuriosInventory(player).ifPresent(inventory -> inventory.getCurios()
                    .forEach((identifier, handler) -> {
                IDynamicStackHandler stacks = handler.getStacks();
                for (int index = 0; index < stacks.getSlots(); index++) {
                    ItemStack stack = stacks.getStackInSlot(index);
                    if (!GearReconciliationService.isRecognized(stack)) {
                        continue;
                    }
                    int slot = index;
                    GearKillEpHandler.applyAccessoryAddonEffects(
                            player, victim, stack, GearSlotContext.curios(identifier, index),
                            evolved -> stacks.setStackInSlot(slot, evolved));
                }
            }));
        }
        // Both branches queue the player, so their gear is reconciled in apply mode at the next
        // post-tick drain.
        queuePostCommitReconciliation(player);
    }

    private static void onCurioChange(CurioChangeEvent event) {
        // Curio change events can come from any living entity; only server players are reconciled.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        boolean recognizedDestination = !event.getTo().isEmpty()
                && GearReconciliationService.isRecognized(event.getTo());
        boolean recognizedSource = !event.getFrom().isEmpty()
                && GearReconciliationService.isRecognized(event.getFrom());
        // The player is queued when either side is recognized. Moving a recognized item out into
        // an empty slot still queues, because its source is recognized; swapping two unrecognized
        // items does not.
        if (!recognizedDestination && !recognizedSource) {
            return;
        }
        // Do not mutate slots here; defer apply-mode reconciliation to the end of the server tick.
        queuePostCommitReconciliation(player);
    }

    private static void onServerTickPost(ServerTickEvent.Post event) {
        POST_COMMIT_RECONCILIATIONS.drain(playerId -> {
            // The UUID is resolved again against the online player list. A null means the player
            // left after queuing, and the work item is dropped, not requeued.
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(playerId);
            if (player == null) {
                return;
            }
            // The vanilla inventory is reconciled before the curio slots. Both result sets are
            // discarded; only the apply-mode write-backs take effect.
            PlayerGearReconciler.reconcileVanillaInventory(player, ReconciliationMode.APPLY);
            reconcileEquipped(player, ReconciliationMode.APPLY);
        });
    }
}
