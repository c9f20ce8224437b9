/*
 * After a detected gear evolution, may add one trait from the catalog to the evolved stack.
 * tryRoll gates on the traits flag, evolution detection, a non-empty catalog and the configured
 * trait cap, then draws one number against the roll chance. Catalog entries that pass filtering go
 * into a weighted draw: a matching specialization, positive weight, not already owned, and
 * hasUsefulEffect. The pick is appended through GearTraitStorage, which checks the cap and
 * duplicates again. Both draws use the player's RandomSource.
 */
package dev.jalritor.gearevolution.trait;

import dev.jalritor.gearevolution.GearEvolution;
import dev.jalritor.gearevolution.GearEvolutionServices;
import dev.jalritor.gearevolution.compat.MiningGearCompat;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;
import dev.jalritor.gearevolution.integration.GearAttributeAccess;

import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

/** Rolls traits after successful evolutions (chance from {@link GearRuntimeConfig}). */
public final class GearTraitRoller {
    private GearTraitRoller() {
    }

    /** Derives the slot from the item: the armor's slot for armor, otherwise the main hand. */
    public static void tryRoll(ServerPlayer player, ItemStack from, ItemStack evolvedStack) {
        EquipmentSlot slot = evolvedStack.getItem() instanceof ArmorItem armor
                ? armor.getEquipmentSlot()
                : EquipmentSlot.MAINHAND;
        tryRoll(player, from, evolvedStack, slot);
    }

    public static void tryRoll(ServerPlayer player, ItemStack from, ItemStack evolvedStack, EquipmentSlot slot) {
        if (!GearRuntimeConfig.enableTraits) {
            return;
        }
        if (!TraitEvolutionDetector.isGearEvolution(from, evolvedStack)) {
            return;
        }
        List<TraitDefinition> pool = GearEvolutionServices.traitCatalog().entries();
        if (pool.isEmpty()) {
            return;
        }

        List<ResourceLocation> owned = GearTraitStorage.readTraitIds(evolvedStack);
        // The cap is checked before the chance roll, so a full stack consumes no random number.
        if (owned.size() >= GearRuntimeConfig.traitMaxTraits) {
            return;
        }

        // A missing or blank specialization counts as none.
        String specialization = GearTraitStorage.getToolSpecializationOr(evolvedStack, "");
        boolean hasSpecialization = !specialization.isBlank();
        // The chance roll comes before candidate filtering, so a failed roll ends the method
        // early.
        if (!shouldAttemptTraitRoll(player.getRandom().nextDouble(), GearRuntimeConfig.traitRollChance)) {
            return;
        }

        List<TraitDefinition> candidates = new ArrayList<>();
        for (TraitDefinition d : pool) {
            String dSpec = d.specialization();
            // Traits marked "any" match every stack. Any other trait matches only when it equals
            // the stack's specialization, ignoring case, so a stack with no specialization can
            // only get "any" traits.
            if (!"any".equalsIgnoreCase(dSpec)) {
                if (!hasSpecialization || !dSpec.equalsIgnoreCase(specialization)) {
                    continue;
                }
            }
            if (d.weight() <= 0 || owned.contains(d.id())) {
                continue;
            }
            if (!hasUsefulEffect(d, evolvedStack, slot)) {
                continue;
            }
            candidates.add(d);
        }
        if (candidates.isEmpty()) {
            return;
        }

        // Every candidate has a positive weight, so total is at least 1 and the modulo below is
        // defined.
        long total = 0;
        for (TraitDefinition d : candidates) {
            total += d.weight();
        }
        RandomSource rng = player.getRandom();
        // Rejection sampling to avoid modulo bias when reducing a random long to the weight total.
        long bits;
        long roll;
        // The unsigned shift makes bits a non-negative 63-bit value. bits - roll is the start of
        // the block of size total that holds bits, and adding total - 1 overflows negative only
        // when that block runs past Long.MAX_VALUE. Values in that incomplete last block are drawn
        // again.
        do {
            bits = rng.nextLong() >>> 1;
            roll = bits % total;
        } while (bits - roll + (total - 1L) < 0L);
        // Cumulative walk over the weights. Example: weights 3 and 1 give total 4, so rolls 0 to 2
        // pick the first trait and roll 3 picks the second. Because roll is always below total,
        // the walk always breaks before the default pick matters.
        long acc = 0;
        TraitDefinition pick = candidates.get(0);
        for (TraitDefinition d : candidates) {
            acc += d.weight();
            if (roll < acc) {
                pick = d;
                break;
            }
        }

        // appendTrait checks the cap and duplicates again before writing.
        GearTraitStorage.appendTrait(evolvedStack, pick.id(), GearRuntimeConfig.traitMaxTraits);
        GearEvolution.debugLog("Rolled trait {} on evolution to {}", pick.id(), evolvedStack.getItem());
    }

    /**
     * Non-finite inputs never roll. A chance at or below 0 never succeeds, and a chance at or
     * above 1 always succeeds whatever the roll. Otherwise the roll must be strictly below the
     * chance; for example, roll 0.3 with chance 0.25 gives false.
     */
    static boolean shouldAttemptTraitRoll(double roll, double chance) {
        if (!Double.isFinite(roll) || !Double.isFinite(chance)) {
            return false;
        }
        if (chance <= 0.0D) {
            return false;
        }
        if (chance >= 1.0D) {
            return true;
        }
        return roll < chance;
    }

    /**
     * Skip traits that would have no effect on the stack.
     *
     * <ul>
     *   <li>EP-gain traits need a positive EP gain on the stack or a mining EP candidate.</li>
     *   <li>Combat traits need a mainhand tool with an ATTACK_DAMAGE attribute entry.</li>
     *   <li>Armor traits need an armor slot.</li>
     * </ul>
     */
    private static boolean hasUsefulEffect(TraitDefinition d, ItemStack stack, EquipmentSlot slot) {
        // EP-gain usefulness does not depend on the slot, so such a trait qualifies on any slot
        // when the stack has positive EP gain or is a mining EP candidate.
        boolean gain = d.epGainMultiplier() != 1.0D
                && ((stack.getOrDefault(TensuraDataComponents.EP_GAIN.get(), 0.0D) > 0.0D)
                    || MiningGearCompat.isMiningEpCandidate(stack));
        boolean combat = slot == EquipmentSlot.MAINHAND
                && GearAttributeAccess.read(stack).modifiers().stream()
                    .anyMatch(e -> e.attribute().equals(Attributes.ATTACK_DAMAGE));
        // The null check keeps a null slot from failing here. A null slot also fails the MAINHAND
        // comparison above, so only the EP-gain test can pass.
        boolean armor = slot != null && slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR;
        return gain
                || (combat && (d.attackDamageBonus() != 0 || d.attackSpeedBonus() != 0))
                || (armor && d.armorBonus() != 0);
    }
}
