// Stand-in for Tensura: the EP a slain entity gives its killer.
package io.github.manasmods.tensura.util;

import io.github.manasmods.tensura.storage.TensuraStorages;
import net.minecraft.world.entity.LivingEntity;

public final class EnergyHelper {
    private EnergyHelper() {
    }

    /** The victim's EP; with absorb set, the killer's own EP grows by that amount. */
    public static double getEPGain(LivingEntity victim, LivingEntity killer, boolean absorb) {
        double gain = TensuraStorages.getExistenceFrom(victim).getEP();
        if (absorb && killer != null && killer != victim && gain > 0.0) {
            TensuraStorages.Existence existence = TensuraStorages.getExistenceFrom(killer);
            existence.setEP(existence.getEP() + gain);
        }
        return gain;
    }
}
