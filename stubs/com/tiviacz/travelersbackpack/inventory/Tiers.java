// Stand-in for Traveler's Backpack: the backpack tiers and the slots each one has.
package com.tiviacz.travelersbackpack.inventory;

public final class Tiers {
    private Tiers() {
    }

    /** The tier with that ordinal (leather, iron, gold, diamond, netherite); unknown ordinals give leather. */
    public static Tier of(int ordinal) {
        Tier[] tiers = Tier.values();
        return ordinal >= 0 && ordinal < tiers.length ? tiers[ordinal] : Tier.LEATHER;
    }

    public enum Tier {
        LEATHER(27, 1, 2),
        IRON(36, 2, 2),
        GOLD(45, 3, 3),
        DIAMOND(54, 4, 3),
        NETHERITE(63, 5, 4);

        private final int storageSlots;
        private final int upgradeSlots;
        private final int toolSlots;

        Tier(int storageSlots, int upgradeSlots, int toolSlots) {
            this.storageSlots = storageSlots;
            this.upgradeSlots = upgradeSlots;
            this.toolSlots = toolSlots;
        }

        public int getStorageSlots() {
            return storageSlots;
        }

        public int getUpgradeSlots() {
            return upgradeSlots;
        }

        public int getToolSlots() {
            return toolSlots;
        }
    }
}
