/*
 * Gives kill counts and kill-driven EP to a player's gear that carries Tensura EP data, then lets
 * each stack try to evolve in place. onMobKilled handles the armor slots and both hands directly.
 * Accessory slots come in through replaceable hooks and through applyAccessoryKill or
 * applyAccessoryAddonEffects, each with a replacement callback that puts an evolved stack back
 * where it came from. For every stack, applyKillToStack adds kills and EP capped at max EP, and
 * maybeTriggerEvolutionAfterKill then hands off to the fallback evolution. After the vanilla
 * slots, backpacks are repaired and a vanilla-inventory reconcile is queued rather than run
 * inline.
 */
package dev.jalritor.gearevolution.handler;

import dev.jalritor.gearevolution.compat.SophisticatedBackpackEvolutionCompat;
import dev.jalritor.gearevolution.compat.TravelersBackpackEvolutionCompat;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;
import dev.jalritor.gearevolution.epcontext.ContextEpMultiplier;
import dev.jalritor.gearevolution.epcontext.ContextEpSource;
import dev.jalritor.gearevolution.integration.GearStackTuning;
import dev.jalritor.gearevolution.milestone.GearMilestoneStorage;
import dev.jalritor.gearevolution.reconcile.GearSlotContext;
import dev.jalritor.gearevolution.reconcile.PlayerGearReconciler;
import dev.jalritor.gearevolution.reconcile.ReconciliationMode;

import io.github.manasmods.tensura.data.TensuraEntityTags;
import io.github.manasmods.tensura.enchantment.TensuraEnchantmentHelper;
import io.github.manasmods.tensura.enchantment.TensuraEnchantments;
import io.github.manasmods.tensura.handler.GearHandler;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.world.TensuraGameRules;

import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Distributes a slain mob's EP to equipped gear that can evolve, using Tensura's kill formula:
 * victim EP gain x world multiplier x gear's stored EP Gain x (1 + 0.2 x Vigor + Growth −
 * 0.2 x Lethargy). Disabled families and EP-drop excluded targets grant no kill EP.
 */
public final class GearKillEpHandler {
    /**
     * A no-op by default, so accessory kills do nothing until an integration installs a hook.
     */
    private static BiConsumer<ServerPlayer, LivingEntity> accessoryKillHook = (p, v) -> {
    };
    /**
     * By default it supplies no accessory stacks, so captured sources hold only vanilla slots
     * until a hook is set.
     */
    private static Function<ServerPlayer, Map<GearSlotContext, ItemStack>> accessoryKillSourceHook = p -> Map.of();

    public static void setAccessoryKillSourceHook(Function<ServerPlayer, Map<GearSlotContext, ItemStack>> hook) {
        accessoryKillSourceHook = Objects.requireNonNull(hook);
    }

    /**
     * Takes every armor slot plus both hands, then lays the accessory entries over them; a hook
     * entry with the same context key replaces the vanilla one. KillEpSources copies each stack,
     * so later EP changes to the live items do not reach the snapshot.
     */
    public static KillEpSources captureKillSources(ServerPlayer player) {
        java.util.HashMap<GearSlotContext, ItemStack> sources = new java.util.HashMap<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR
                    || slot == EquipmentSlot.MAINHAND
                    || slot == EquipmentSlot.OFFHAND) {
                // Empty slots are stored too.
                sources.put(GearSlotContext.equipment(slot), player.getItemBySlot(slot));
            }
        }
        sources.putAll(accessoryKillSourceHook.apply(player));
        return new KillEpSources(sources);
    }

    public static void setAccessoryKillHook(BiConsumer<ServerPlayer, LivingEntity> hook) {
        accessoryKillHook = Objects.requireNonNull(hook);
    }

    public static void onAccessoryMobKilled(ServerPlayer player, LivingEntity victim) {
        accessoryKillHook.accept(player, victim);
    }

    private GearKillEpHandler() {
    }

    public static void onMobKilled(ServerPlayer player, LivingEntity victim) {
        // Null arguments and a player killing itself grant nothing.
        if (player == null || victim == null || victim == player) {
            return;
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR
                    || slot == EquipmentSlot.MAINHAND
                    || slot == EquipmentSlot.OFFHAND) {
                ItemStack stack = player.getItemBySlot(slot);
                // With the native flag false, vanilla slots get only the kill count and the
                // context bonus here. The base kill EP is still computed, because the bonus is a
                // share of it.
                applyKillToStack(player, victim, stack, false,
                        GearSlotContext.equipment(slot));
                // Runs after the EP update on the same live stack, so the evolution check sees the
                // EP just added; the callback writes an evolved stack back into that same slot.
                maybeTriggerEvolutionAfterKill(player, stack,
                        GearSlotContext.equipment(slot),
                        evolved -> player.setItemSlot(slot, evolved));
            }
        }

        SophisticatedBackpackEvolutionCompat.repairAllEquippedBackpacks(player);
        TravelersBackpackEvolutionCompat.repairAllEquippedBackpacks(player);
        // The reconcile is queued, not run now, so it happens after the slot writes above.
        // MilestoneKillHandler drains the queue after each server tick; without a server nothing
        // is queued.
        if (player.getServer() != null) {
            scheduleDeferredReconciliation(task -> DeferredGearReconciliations.enqueue(player, task),
                    () -> PlayerGearReconciler.reconcileVanillaInventory(player, ReconciliationMode.APPLY));
        }
    }

    /**
     * A null argument throws a named NullPointerException before anything is scheduled.
     */
    static void scheduleDeferredReconciliation(Consumer<Runnable> scheduler, Runnable reconciliation) {
        Objects.requireNonNull(scheduler, "scheduler").accept(Objects.requireNonNull(reconciliation, "reconciliation"));
    }

    /**
     * When tnoLoaded is false the native kill effects run at once; when it is true they are
     * skipped. In both cases the reconciliation is scheduled afterwards.
     */
    public static void routeCuriosKill(boolean tnoLoaded, Runnable nativeKillEffects,
            Consumer<Runnable> scheduler, Runnable reconciliation) {
        Objects.requireNonNull(nativeKillEffects, "nativeKillEffects");
        if (!tnoLoaded) {
            nativeKillEffects.run();
        }
        scheduleDeferredReconciliation(scheduler, reconciliation);
    }

    /**
     * Unlike applyAccessoryAddonEffects, this passes true, so the stack also receives native kill
     * EP computed from itself, on top of the context bonus.
     */
    public static void applyAccessoryKill(ServerPlayer player, LivingEntity victim,
            ItemStack stack, GearSlotContext context, Consumer<ItemStack> replacement) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(victim, "victim");
        Objects.requireNonNull(stack, "stack");
        Objects.requireNonNull(context, "context");
        Objects.requireNonNull(replacement, "replacement");
        applyKillToStack(player, victim, stack, true, context);
        maybeTriggerEvolutionAfterKill(player, stack, context, replacement);
    }

    private static void applyKillToStack(ServerPlayer player, LivingEntity victim,
            ItemStack stack, boolean awardNativeKillEp, GearSlotContext context) {
        // Stacks without MAX_EP are skipped before any chain lookup.
        if (stack.isEmpty() || !stack.has(TensuraDataComponents.MAX_EP.get())) {
            return;
        }
        ResourceLocation chainId = TravelersBackpackEvolutionCompat.effectiveChainItemId(stack);
        // A null chain id or a family disabled in config gets nothing, not even a kill count.
        if (!shouldApplyAddonKillEffects(chainId)) {
            return;
        }

        // Computed once and reused for the cleanup call and for every EP write below.
        boolean recognizedOwnedRow = GearStackTuning.isRecognizedOwnedRow(chainId);
        GearStackTuning.removeUniqueEvolutions(stack, recognizedOwnedRow);
        // Kills are counted only when milestones or corruption mode is on.
        if (GearRuntimeConfig.enableMilestones || GearRuntimeConfig.enableCorruptionMode) {
            GearMilestoneStorage.addKills(stack, 1);
        }

        // Stacks with MAX_EP but no EP_GAIN keep their kill count but get no EP.
        if (!stack.has(TensuraDataComponents.EP_GAIN.get())) {
            return;
        }

        // Outside a KillEpSources.runWith block this is the live stack. Inside one it is the
        // pre-kill copy for this context, or EMPTY if the snapshot has no entry for it.
        ItemStack source = KillEpSources.sourceFor(context, stack);
        double baseKillEp = victimScaledKillEpDelta(player, victim,
                awardNativeKillEp ? stack : source);
        if (awardNativeKillEp) {
            addEpClamped(stack, baseKillEp, recognizedOwnedRow);
        }
        if (!GearRuntimeConfig.enableContextEpModifiers) {
            return;
        }
        // The multiplier is judged against the source stack at the player's current block
        // position.
        double mult = ContextEpMultiplier.product(player, source,
                ContextEpSource.KILL, player.blockPosition());
        // Only the part above 1.0 is added: a base of 50 with a multiplier of 1.4 adds 50 × 0.4 =
        // 20, and a multiplier of 1.0 or less adds nothing.
        addEpClamped(stack, contextKillEpBonus(baseKillEp, mult), recognizedOwnedRow);
    }

    public static void applyAccessoryAddonEffects(ServerPlayer player, LivingEntity victim,
            ItemStack stack, GearSlotContext context, Consumer<ItemStack> replacement) {
        applyKillToStack(player, victim, stack, false, context);
        maybeTriggerEvolutionAfterKill(player, stack, context, replacement);
    }

    private static void maybeTriggerEvolutionAfterKill(ServerPlayer player,
            ItemStack stack, InteractionHand hand) {
        GearSlotContext context = GearSlotContext.equipment(hand == InteractionHand.MAIN_HAND
                ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        maybeTriggerEvolutionAfterKill(player, stack, context,
                evolved -> player.setItemInHand(hand, evolved));
    }

    private static void maybeTriggerEvolutionAfterKill(ServerPlayer player,
            ItemStack stack, GearSlotContext context, Consumer<ItemStack> replacement) {
        // Repeats the MAX_EP and family checks, so this step never acts on a stack that
        // applyKillToStack would skip.
        if (stack.isEmpty() || !stack.has(TensuraDataComponents.MAX_EP.get())) {
            return;
        }
        ResourceLocation chainId = TravelersBackpackEvolutionCompat.effectiveChainItemId(stack);
        if (!shouldApplyAddonKillEffects(chainId)) {
            return;
        }
        GearStackTuning.removeUniqueEvolutions(stack,
                GearStackTuning.isRecognizedOwnedRow(chainId));
        // The evolution itself is delegated; the replacement consumer is the only way an evolved
        // stack gets back into its slot.
        MiningEpLogic.tryFallbackEvolution(player, stack, context, replacement);
    }

    static boolean shouldApplyAddonKillEffects(ResourceLocation chainId) {
        return chainId != null && GearRuntimeConfig.isFamilyEnabled(chainId);
    }

    /**
     * Kill EP for a gear stack, scaled by the victim's EP gain, the game rule multiplier
     * and the stack's enchantments.
     */
    private static double victimScaledKillEpDelta(ServerPlayer player,
            LivingEntity victim, ItemStack stack) {
        // Excluded victims yield 0, which later makes every EP add a no-op.
        if (!permitsEpDrop(victim)) {
            return 0.0;
        }
        double victimEpGain = EnergyHelper.getEPGain(victim, player, false);
        double gameRuleMultiplier = victim.level().getGameRules().getInt(TensuraGameRules.EP_GAIN_MULTIPLIER);
        double storedEpGain = stack.getOrDefault(TensuraDataComponents.EP_GAIN.get(), 0.0);
        int lethargy = TensuraEnchantmentHelper.getEnchantmentLevel(player.level(),
                TensuraEnchantments.LETHARGY, stack);
        int vigor = TensuraEnchantmentHelper.getEnchantmentLevel(player.level(),
                TensuraEnchantments.VIGOR, stack);
        int growth = TensuraEnchantmentHelper.getEnchantmentLevel(player.level(),
                TensuraEnchantments.GROWTH, stack);
        return tensuraGearKillEpDelta(victimEpGain, gameRuleMultiplier,
                storedEpGain, lethargy, vigor, growth);
    }

    /**
     * Any non-finite or non-positive victim gain, multiplier or stored gain yields 0. Example:
     * gain 100, multiplier 1, stored 0.5, Vigor 2, Growth 1, Lethargy 1 give a factor of 1 + 0.4 +
     * 1 − 0.2 = 2.2 and a result of round(100 × 1 × 0.5 × 2.2) = 110. Lethargy 6 alone gives a
     * factor of −0.2, which max clamps to 0. Results are always whole numbers.
     */
    static double tensuraGearKillEpDelta(double victimEpGain, double gameRuleMultiplier,
            double storedEpGain, int lethargyLevel, int vigorLevel, int growthLevel) {
        if (!Double.isFinite(victimEpGain) || !Double.isFinite(gameRuleMultiplier)
                || !Double.isFinite(storedEpGain)
                || victimEpGain <= 0.0 || gameRuleMultiplier <= 0.0 || storedEpGain <= 0.0) {
            return 0.0;
        }
        double enchantmentFactor = 1.0 + vigorLevel * 0.2 + growthLevel
                - lethargyLevel * 0.2;
        return Math.max(0.0, Math.round(victimEpGain * gameRuleMultiplier
                * storedEpGain * enchantmentFactor));
    }

    /**
     * Returns only the extra share above the base, never the base itself, and 0 for any non-finite
     * or non-positive input.
     */
    static double contextKillEpBonus(double baseKillEp, double multiplier) {
        if (!Double.isFinite(multiplier) || !Double.isFinite(baseKillEp)
                || multiplier <= 1.0 || baseKillEp <= 0.0) {
            return 0.0;
        }
        return baseKillEp * (multiplier - 1.0);
    }

    /**
     * Raises EP without going past MAX_EP: with cur 90, max 100 and delta 20, EP becomes 100.
     * Nothing is written when delta is not a positive finite number, or when cur or max is
     * invalid.
     */
    private static void addEpClamped(ItemStack stack, double delta, boolean recognizedOwnedRow) {
        if (!Double.isFinite(delta) || delta <= 0.0) {
            return;
        }
        double cur = stack.getOrDefault(TensuraDataComponents.EP.get(), 0.0);
        double max = stack.getOrDefault(TensuraDataComponents.MAX_EP.get(), 0.0);
        if (!Double.isFinite(cur) || cur < 0.0 || !Double.isFinite(max) || max <= 0.0) {
            return;
        }
        double next = Math.min(max, cur + delta);
        stack.set(TensuraDataComponents.EP.get(), next);
        // EP_DURABILITY is set to 0 only when it is absent, so an existing value is kept.
        if (!stack.has(TensuraDataComponents.EP_DURABILITY.get())) {
            stack.set(TensuraDataComponents.EP_DURABILITY.get(), 0.0);
        }
        // Tensura's unique-evolution step then runs for the new EP value, inside the tuning
        // cleanup wrapper.
        GearStackTuning.runWithUniqueEvolutionCleanup(stack, recognizedOwnedRow,
                () -> GearHandler.applyUniqueGearEvolution(stack, next));
    }

    private static boolean permitsEpDrop(LivingEntity victim) {
        return !victim.getType().is(TensuraEntityTags.EP_DROP_EXCLUDED)
                && !TensuraStorages.getExistenceFrom(victim).isSkippingEPDrop();
    }
}
