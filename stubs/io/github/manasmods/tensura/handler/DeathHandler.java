// Stand-in for Tensura: on a kill, the killer's gear gets its share of the victim's EP and may evolve.
package io.github.manasmods.tensura.handler;

import io.github.manasmods.tensura.data.TensuraEntityTags;
import io.github.manasmods.tensura.enchantment.TensuraEnchantmentHelper;
import io.github.manasmods.tensura.enchantment.TensuraEnchantments;
import io.github.manasmods.tensura.entity.projectile.KunaiProjectile;
import io.github.manasmods.tensura.entity.projectile.SpearProjectile;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.world.TensuraGameRules;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class DeathHandler {
    private DeathHandler() {
    }

    /**
     * Tensura's kill award, run when a living entity dies: the killer absorbs the victim's EP, and
     * each gear stack it wears or holds (and the arrow that made the kill) gains its share.
     */
    public static void onLivingDeath(LivingEntity victim, DamageSource source) {
        if (victim.level().isClientSide() || !(source.getEntity() instanceof LivingEntity killer) || killer == victim) {
            return;
        }
        if (victim.getType().is(TensuraEntityTags.EP_DROP_EXCLUDED)
                || TensuraStorages.getExistenceFrom(victim).isSkippingEPDrop()) {
            return;
        }
        double ep = EnergyHelper.getEPGain(victim, killer, true);
        if (ep <= 0.0) {
            return;
        }
        if (source.getDirectEntity() instanceof AbstractArrow arrow) {
            gearGetEP(killer, arrow, getGearEPGain(victim, arrow.getPickupItemStackOrigin(), ep));
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR
                    || slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND) {
                gearGetEP(killer, slot, getGearEPGain(victim, killer.getItemBySlot(slot), ep));
            }
        }
    }

    /** Adds EP to the stack in the slot; a stack that reaches MAX_EP with a target is replaced by the target. */
    public static void gearGetEP(LivingEntity target, EquipmentSlot slot, double ep) {
        ItemStack evolved = addGearEP(target.level(), target.getItemBySlot(slot), ep);
        if (evolved != null) {
            target.setItemSlot(slot, evolved);
        }
    }

    /** Adds EP to the arrow's stack; an evolved spear or kunai carries the new stack. */
    public static void gearGetEP(LivingEntity target, AbstractArrow arrow, double ep) {
        ItemStack evolved = addGearEP(target.level(), arrow.getPickupItemStackOrigin(), ep);
        if (arrow instanceof SpearProjectile spear && evolved != null) {
            spear.setSourceItem(evolved);
        } else if (arrow instanceof KunaiProjectile kunai && evolved != null) {
            kunai.setSourceItem(evolved);
        }
    }

    /**
     * The gear's share: victim EP x EP_GAIN_MULTIPLIER rule x the stack's EP_GAIN x
     * (1 + 0.2 Vigor + Growth - 0.2 Lethargy), rounded; 0 with Stagnation or without EP_GAIN.
     */
    public static double getGearEPGain(LivingEntity killed, ItemStack stack, double ep) {
        if (stack.isEmpty() || !stack.has(TensuraDataComponents.EP_GAIN.get())) {
            return 0.0;
        }
        Level level = killed.level();
        if (TensuraEnchantmentHelper.getEnchantmentLevel(level, TensuraEnchantments.STAGNATION, stack) > 0) {
            return 0.0;
        }
        double rule = level.getGameRules().getInt(TensuraGameRules.EP_GAIN_MULTIPLIER);
        double factor = 1.0
                + 0.2 * TensuraEnchantmentHelper.getEnchantmentLevel(level, TensuraEnchantments.VIGOR, stack)
                + TensuraEnchantmentHelper.getEnchantmentLevel(level, TensuraEnchantments.GROWTH, stack)
                - 0.2 * TensuraEnchantmentHelper.getEnchantmentLevel(level, TensuraEnchantments.LETHARGY, stack);
        double gain = ep * rule * stack.getOrDefault(TensuraDataComponents.EP_GAIN.get(), 0.0) * factor;
        return Double.isFinite(gain) ? Math.max(0.0, Math.round(gain)) : 0.0;
    }

    /** Adds the gain to the stack's EP; returns the evolved stack, or null when the stack stays (EP updated in place). */
    public static ItemStack addGearEP(Level level, ItemStack stack, double gain) {
        if (stack.isEmpty() || !stack.has(TensuraDataComponents.MAX_EP.get()) || !(gain > 0.0)) {
            return null;
        }
        double max = stack.getOrDefault(TensuraDataComponents.MAX_EP.get(), 0.0);
        double next = Math.min(max, stack.getOrDefault(TensuraDataComponents.EP.get(), 0.0) + gain);
        stack.set(TensuraDataComponents.EP.get(), next);
        GearHandler.applyUniqueGearEvolution(stack, next);
        ResourceLocation target = stack.get(TensuraDataComponents.EVOLUTION.get());
        if (next < max || target == null || !BuiltInRegistries.ITEM.containsKey(target)) {
            return null;
        }
        ItemStack evolved = new ItemStack(BuiltInRegistries.ITEM.get(target), stack.getCount());
        GearHandler.initiateGearExistence(level, evolved);
        GearHandler.initiateGearEvolution(level, evolved);
        return evolved;
    }
}
