/*
 * Holds one trait pool entry: its id, its selection weight, its EP gain multiplier, its
 * specialization and three stat bonuses. The compact constructor checks the numeric fields on
 * every creation path. CODEC maps the same fields, with defaults that match parseEntries in
 * TraitCatalog.
 */
package dev.jalritor.gearevolution.trait;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.jalritor.gearevolution.data.DefinitionNumbers;

import net.minecraft.resources.ResourceLocation;

/** One trait pool entry parsed from {@code trait_definitions.json}. */
public record TraitDefinition(
        ResourceLocation id,
        int weight,
        double epGainMultiplier,
        String specialization,
        double attackDamageBonus,
        double attackSpeedBonus,
        double armorBonus
) {
    /**
     * Only the four doubles are checked here; weight and specialization are accepted as given.
     */
    public TraitDefinition {
        DefinitionNumbers.nonnegative(epGainMultiplier);
        DefinitionNumbers.finite(attackDamageBonus);
        DefinitionNumbers.finite(attackSpeedBonus);
        DefinitionNumbers.finite(armorBonus);
    }

    /**
     * The defaults match parseEntries, except that weight is required here while parseEntries
     * falls back to 1. The doubles are read at full precision, without the float rounding in
     * parseEntries.
     */
    public static final Codec<TraitDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.fieldOf("id").forGetter(TraitDefinition::id),
            Codec.INT.fieldOf("weight").forGetter(TraitDefinition::weight),
            Codec.DOUBLE.optionalFieldOf("epGainMultiplier", 1.0D).forGetter(TraitDefinition::epGainMultiplier),
            Codec.STRING.optionalFieldOf("specialization", "any").forGetter(TraitDefinition::specialization),
            Codec.DOUBLE.optionalFieldOf("attackDamageBonus", 0.0D).forGetter(TraitDefinition::attackDamageBonus),
            Codec.DOUBLE.optionalFieldOf("attackSpeedBonus", 0.0D).forGetter(TraitDefinition::attackSpeedBonus),
            Codec.DOUBLE.optionalFieldOf("armorBonus", 0.0D).forGetter(TraitDefinition::armorBonus)
    ).apply(i, TraitDefinition::new));
}
