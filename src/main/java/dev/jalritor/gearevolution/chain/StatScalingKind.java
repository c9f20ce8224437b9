/*
 * Lists how an item's stats scale: not at all, per armor slot, or as a melee weapon.
 */
package dev.jalritor.gearevolution.chain;

public enum StatScalingKind {
    NONE,
    ARMOR_HEAD,
    ARMOR_CHEST,
    ARMOR_LEGS,
    ARMOR_FEET,
    MELEE_WEAPON
}
