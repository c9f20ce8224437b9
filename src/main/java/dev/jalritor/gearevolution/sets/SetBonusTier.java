/*
 * Holds one tier's piece threshold and four flat bonus amounts. The constructor checks every
 * amount with DefinitionNumbers.finite and raises piece counts below 1 to 1, and hasAnyBonus lets
 * SetCatalog skip tiers that would add no modifier.
 */
package dev.jalritor.gearevolution.sets;

import dev.jalritor.gearevolution.data.DefinitionNumbers;

/**
 * One threshold row on a {@link SetDefinition}: this many equipped matching pieces unlocks the bonuses.
 */
public record SetBonusTier(
    int pieces,
    double armorBonus,
    double attackDamageBonus,
    double attackSpeedBonus,
    double maxHealthBonus
) {
    public SetBonusTier {
        DefinitionNumbers.finite(armorBonus);
        DefinitionNumbers.finite(attackDamageBonus);
        DefinitionNumbers.finite(attackSpeedBonus);
        DefinitionNumbers.finite(maxHealthBonus);
        // Clamping means a threshold of 0 or below behaves as a one-piece tier, and SetCatalog
        // keys tiers by this clamped value.
        if (pieces < 1) {
            pieces = 1;
        }
    }

    public boolean hasAnyBonus() {
        return armorBonus != 0.0
            || attackDamageBonus != 0.0
            || attackSpeedBonus != 0.0
            || maxHealthBonus != 0.0;
    }
}
