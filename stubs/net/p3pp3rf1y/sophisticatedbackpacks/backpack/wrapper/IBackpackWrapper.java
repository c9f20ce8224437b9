// Stand-in for Sophisticated Backpacks: a backpack's storage wrapper.
package net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper;

import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;

public interface IBackpackWrapper extends IStorageWrapper {
    void setSlotNumbers(int numberOfInventorySlots, int numberOfUpgradeSlots);
}
