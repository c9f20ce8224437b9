// Stand-in for Tensura: per-entity existence storage (EP and whether the entity drops EP).
package io.github.manasmods.tensura.storage;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.Entity;

public final class TensuraStorages {
    private static final Map<Entity, Existence> EXISTENCES = new WeakHashMap<>();

    private TensuraStorages() {
    }

    public static synchronized Existence getExistenceFrom(Entity entity) {
        return EXISTENCES.computeIfAbsent(entity, e -> new Existence());
    }

    public static final class Existence {
        private double ep;
        private boolean skippingEPDrop;

        public double getEP() {
            return ep;
        }

        public void setEP(double ep) {
            this.ep = Math.max(0.0, ep);
        }

        public boolean isSkippingEPDrop() {
            return skippingEPDrop;
        }

        public void setSkippingEPDrop(boolean skippingEPDrop) {
            this.skippingEPDrop = skippingEPDrop;
        }
    }
}
