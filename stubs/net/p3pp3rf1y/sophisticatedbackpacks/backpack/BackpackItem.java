// Stand-in for Sophisticated Backpacks: a backpack item of one tier and its slot counts.
package net.p3pp3rf1y.sophisticatedbackpacks.backpack;

import net.minecraft.world.item.Item;

public class BackpackItem extends Item {
    private final int numberOfSlots;
    private final int numberOfUpgradeSlots;

    public BackpackItem(Properties properties, int numberOfSlots, int numberOfUpgradeSlots) {
        super(properties);
        this.numberOfSlots = numberOfSlots;
        this.numberOfUpgradeSlots = numberOfUpgradeSlots;
    }

    public int getNumberOfSlots() {
        return numberOfSlots;
    }

    public int getNumberOfUpgradeSlots() {
        return numberOfUpgradeSlots;
    }
}
