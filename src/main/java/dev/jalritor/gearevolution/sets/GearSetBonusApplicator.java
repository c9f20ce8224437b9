/*
 * Rebuilds a server player's armor set bonuses from scratch. reapply first removes earlier
 * set-bonus modifiers. It then counts, for each catalog set, how many of the four armor slots hold
 * enabled members, and adds transient attribute modifiers for every tier reached. Modifier ids
 * come from SetCatalog.modifierId, so both the prefix-based and the catalog-based removal find
 * what applyTier added. describeActive reports the same per-set counts as text without touching
 * the player, and both methods reread GearRuntimeConfig on every call.
 */
package dev.jalritor.gearevolution.sets;

import dev.jalritor.gearevolution.GearEvolutionServices;
import dev.jalritor.gearevolution.compat.TravelersBackpackEvolutionCompat;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

/**
 * Recomputes armor set bonus modifiers on a player.
 */
public final class GearSetBonusApplicator {
    /**
     * Only these four slots are counted, so a player can have at most four members of any set;
     * held items never count.
     */
    private static final EquipmentSlot[] ARMOR = {
        EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD
    };

    private GearSetBonusApplicator() {
    }

    /**
     * Stripping happens before the config and catalog checks, so turning set bonuses off or
     * emptying the catalog still clears bonuses that were already applied. Nothing stacks across
     * calls.
     */
    public static void reapply(ServerPlayer player) {
        stripAll(player);
        if (!GearRuntimeConfig.enableSetBonuses) {
            return;
        }
        SetCatalog catalog = GearEvolutionServices.setCatalog();
        if (catalog.sets().isEmpty()) {
            return;
        }
        // Clamped to at least 1, so a config of 0 or below still needs one worn piece. With
        // setsRequiredPieces = 2, a set with one piece worn is not eligible and gets no tier at
        // all, not even a one-piece tier.
        int globalMin = Math.max(1, GearRuntimeConfig.setsRequiredPieces);
        List<SetDefinition> eligible = new ArrayList<>();
        for (SetDefinition def : catalog.sets()) {
            int c = countArmorMembers(player, def);
            if (c >= globalMin) {
                eligible.add(def);
            }
        }
        // The penalty only applies when two or more sets are eligible together; for example, two
        // eligible sets and a penalty of 0.5 halve every bonus of both. A negative penalty becomes
        // 0, which makes addIfNonzero add nothing, while values above 1 are used as given.
        double penaltyMult = eligible.size() <= 1 ? 1.0 : GearRuntimeConfig.setsCrossFamilyPenalty;
        if (penaltyMult < 0) {
            penaltyMult = 0;
        }
        for (SetDefinition def : eligible) {
            int count = countArmorMembers(player, def);
            // Every reached tier applies, so tiers stack: with tiers at 2 and 4 pieces and four
            // pieces worn, both tiers add modifiers, and their ids differ by piece count.
            for (SetBonusTier tier : def.thresholds()) {
                if (count < tier.pieces()) {
                    continue;
                }
                applyTier(player, def.id(), tier, penaltyMult);
            }
        }
    }

    /**
     * The prefix pass also catches modifiers from sets that a reload dropped from the catalog; the
     * second pass removes, by exact id, every modifier the current catalog can produce.
     */
    private static void stripAll(ServerPlayer player) {
        stripAnySetBonusModifiers(player);
        for (SetCatalog.KnownModifier km : GearEvolutionServices.setCatalog().knownModifiers()) {
            AttributeInstance inst = player.getAttribute(km.attribute());
            if (inst != null) {
                inst.removeModifier(km.modifierId());
            }
        }
    }

    /** Removes any set-bonus modifiers by id prefix, independent of the current catalog contents. */
    private static void stripAnySetBonusModifiers(ServerPlayer player) {
        for (Holder<Attribute> attr : setBonusAttributes()) {
            AttributeInstance inst = player.getAttribute(attr);
            if (inst == null) {
                continue;
            }
            // Iterates over a copy because removeModifier changes the instance's modifier
            // collection during the loop.
            for (AttributeModifier modifier : List.copyOf(inst.getModifiers())) {
                if (isSetBonusModifierId(modifier.id())) {
                    inst.removeModifier(modifier.id());
                }
            }
        }
    }

    /**
     * Must include every attribute applyTier writes, or the prefix pass would leave those
     * modifiers behind.
     */
    private static List<Holder<Attribute>> setBonusAttributes() {
        return List.of(
            Attributes.ARMOR,
            Attributes.ATTACK_DAMAGE,
            Attributes.ATTACK_SPEED,
            Attributes.MAX_HEALTH
        );
    }

    /**
     * Matches the ids built by SetCatalog.modifierId, whose paths all begin with "setbonus_"
     * followed by the bonus kind.
     */
    static boolean isSetBonusModifierId(ResourceLocation id) {
        return "gearevolution".equals(id.getNamespace())
            && id.getPath().startsWith("setbonus_");
    }

    private static int countArmorMembers(ServerPlayer player, SetDefinition def) {
        int n = 0;
        for (EquipmentSlot slot : ARMOR) {
            ItemStack st = player.getItemBySlot(slot);
            if (countsAsEnabledArmorMember(st, def)) {
                n++;
            }
        }
        return n;
    }

    /**
     * A piece counts only if it matches the set <em>and</em> the family of its effective chain item
     * is enabled.
     */
    static boolean countsAsEnabledArmorMember(ItemStack stack, SetDefinition definition) {
        if (!definition.matchesMember(stack)) {
            return false;
        }
        // The family check uses the id from TravelersBackpackEvolutionCompat.effectiveChainItemId,
        // not the item key that matchesMember compares.
        ResourceLocation chainId = TravelersBackpackEvolutionCompat.effectiveChainItemId(stack);
        return GearRuntimeConfig.isFamilyEnabled(chainId);
    }

    /**
     * Adds up to four modifiers per tier, one per bonus kind, each keyed by set, tier piece count
     * and kind, so tiers of one set never share an id.
     */
    private static void applyTier(ServerPlayer player, ResourceLocation setId, SetBonusTier tier, double mult) {
        addIfNonzero(player, Attributes.ARMOR, tier.armorBonus(), mult,
            SetCatalog.modifierId(setId, tier.pieces(), "armor"));
        addIfNonzero(player, Attributes.ATTACK_DAMAGE, tier.attackDamageBonus(), mult,
            SetCatalog.modifierId(setId, tier.pieces(), "atk"));
        addIfNonzero(player, Attributes.ATTACK_SPEED, tier.attackSpeedBonus(), mult,
            SetCatalog.modifierId(setId, tier.pieces(), "spd"));
        addIfNonzero(player, Attributes.MAX_HEALTH, tier.maxHealthBonus(), mult,
            SetCatalog.modifierId(setId, tier.pieces(), "hp"));
    }

    private static void addIfNonzero(
        ServerPlayer player,
        Holder<Attribute> attr,
        double amount,
        double mult,
        ResourceLocation modId
    ) {
        // Zero bonuses are skipped, which matches buildKnownModifiers recording ids only for
        // nonzero bonuses.
        if (amount == 0.0) {
            return;
        }
        double v = amount * mult;
        // Catches a multiplier of 0 from the clamped cross-family penalty.
        if (v == 0.0) {
            return;
        }
        AttributeInstance inst = player.getAttribute(attr);
        if (inst == null) {
            return;
        }
        // ADD_VALUE adds v to the attribute, e.g. armorBonus 4 with penalty 0.5 adds 2 armor.
        // Transient modifiers are not saved with the player, so bonuses last only until the next
        // strip or save.
        inst.addTransientModifier(new AttributeModifier(modId, v, AttributeModifier.Operation.ADD_VALUE));
    }

    /**
     * Uses the same eligibility rule as reapply but shows raw piece counts such as "ex:knight=3;
     * ex:mage=2", without penalty or tiers. Returns "off", "no defs" or "none active" for the
     * empty cases.
     */
    public static String describeActive(ServerPlayer player) {
        if (!GearRuntimeConfig.enableSetBonuses) {
            return "off";
        }
        SetCatalog catalog = GearEvolutionServices.setCatalog();
        if (catalog.sets().isEmpty()) {
            return "no defs";
        }
        int globalMin = Math.max(1, GearRuntimeConfig.setsRequiredPieces);
        StringBuilder sb = new StringBuilder();
        for (SetDefinition def : catalog.sets()) {
            int c = countArmorMembers(player, def);
            if (c < globalMin) {
                continue;
            }
            if (!sb.isEmpty()) {
                sb.append("; ");
            }
            sb.append(def.id()).append("=").append(c);
        }
        return sb.isEmpty() ? "none active" : sb.toString();
    }
}
