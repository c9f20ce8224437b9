/*
 * Copies Ice and Fire data components from a stack onto the stack that replaces it after Tensura
 * inventory evolution. Whether the mod is present is probed once by loading its registry class by
 * name, and the answer is cached in two volatile flags. afterTensuraEvolution then requires both
 * stacks to be non-empty Ice and Fire items. Only then does it read each listed static holder
 * field reflectively, unwrap it to a component type and copy any value found. All access goes
 * through reflection, so no Ice and Fire class is referenced directly.
 */
package dev.jalritor.gearevolution.compat;

import dev.jalritor.gearevolution.GearEvolution;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class IceAndFireEvolutionCompat {
    private static final String IAF_DATA_COMPONENTS = "com.iafenvoy.iceandfire.registry.IafDataComponents";

    private static volatile boolean resolved;
    private static volatile boolean available;

    private IceAndFireEvolutionCompat() {
    }

    /**
     * Double-checked locking makes the class probe run at most once. A failed probe is never
     * retried, so available stays false.
     */
    private static void resolve() {
        if (resolved) {
            return;
        }
        synchronized (IceAndFireEvolutionCompat.class) {
            if (resolved) {
                return;
            }
            resolved = true;
            try {
                Class.forName(IAF_DATA_COMPONENTS);
                available = true;
            } catch (Throwable t) {
                available = false;
                GearEvolution.LOGGER.debug("[GearEvolution] Ice and Fire compat not loaded: {}", t.toString());
            }
        }
    }

    public static boolean isAvailable() {
        resolve();
        return available;
    }

    private static boolean isIceAndFire(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return "iceandfire".equals(id.getNamespace());
    }

    /**
     * The raw type lets a value of unknown type be set back under the same key. A null value means
     * the component is absent, and then the target's own value for it is left unchanged.
     */
    private static void copyComponentIfPresent(ItemStack from, ItemStack to, DataComponentType type) {
        Object value = from.get(type);
        if (value != null) {
            to.set(type, value);
        }
    }

    /**
     * The holder is either a Supplier or any object with a public no-argument get method, which is
     * invoked reflectively.
     */
    private static DataComponentType<?> holderToComponentType(Object holder) throws Exception {
        if (holder instanceof Supplier<?> supplier) {
            return (DataComponentType<?>) supplier.get();
        }
        return (DataComponentType<?>) holder.getClass().getMethod("get").invoke(holder);
    }

    private static void copyIafComponents(ItemStack from, ItemStack to) {
        Class<?> reg;
        try {
            reg = Class.forName(IAF_DATA_COMPONENTS);
        } catch (ClassNotFoundException ignored) {
            return;
        }
        for (String name : IAF_COMPONENT_HOLDERS) {
            try {
                // The holder fields are read as static fields, hence the null receiver.
                Object holder = reg.getField(name).get(null);
                DataComponentType<?> type = holderToComponentType(holder);
                copyComponentIfPresent(from, to, type);
            } catch (NoSuchFieldException e) {
                GearEvolution.LOGGER.debug("[GearEvolution] Ice and Fire component {} missing (mod update?)", name);
            } catch (Throwable t) {
                GearEvolution.LOGGER.warn("[GearEvolution] Ice and Fire component {} copy failed", name, t);
            }
        }
    }

    private static final String[] IAF_COMPONENT_HOLDERS = new String[]{
            "TICK_COUNTER",
            "USER_ID",
            "ACTIVE",
            "HIPPOGRYPH_EGG",
            "NBT_COMPOUND",
            "CRYSTAL_DRAGON_DATA",
            "BESTIARY_PAGES",
            "DRAGON_HORN",
            "DRAGON_SKULL",
            "STONE_STATUS"
    };

    /**
     * Copies Ice and Fire data components after Tensura inventory evolution.
     */
    public static void afterTensuraEvolution(ItemStack from, ItemStack to) {
        resolve();
        if (!available || from.isEmpty() || to.isEmpty()) {
            return;
        }
        // Both stacks must have registry ids in the iceandfire namespace. Evolving into or out of
        // another mod's item copies nothing.
        if (!isIceAndFire(from) || !isIceAndFire(to)) {
            return;
        }
        copyIafComponents(from, to);
    }
}
