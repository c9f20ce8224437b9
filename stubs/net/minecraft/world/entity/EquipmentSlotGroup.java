// Stand-in for Minecraft 1.21.1: the slot (group) an item attribute modifier applies in.
package net.minecraft.world.entity;

/**
 * Five single-slot groups only; Minecraft also has any, hand, armor and others.
 */
public enum EquipmentSlotGroup {
    MAINHAND("mainhand", EquipmentSlot.MAINHAND),
    FEET("feet", EquipmentSlot.FEET),
    LEGS("legs", EquipmentSlot.LEGS),
    CHEST("chest", EquipmentSlot.CHEST),
    HEAD("head", EquipmentSlot.HEAD);

    private final String name;
    private final EquipmentSlot slot;

    EquipmentSlotGroup(String name, EquipmentSlot slot) {
        this.name = name;
        this.slot = slot;
    }

    public boolean test(EquipmentSlot slot) {
        return this.slot == slot;
    }

    public String getSerializedName() {
        return name;
    }
}
