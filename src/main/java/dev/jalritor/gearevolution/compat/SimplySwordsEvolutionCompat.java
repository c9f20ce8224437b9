/*
 * Copies Simply Swords data components onto the stack that replaces an item after Tensura
 * inventory evolution. Availability is probed once by loading the component registry class by
 * name, and the result is kept in two volatile flags. afterTensuraEvolution copies only when both
 * stacks are non-empty simplyswords items. It reads each listed static holder field reflectively,
 * turns it into a DataComponentType and copies any value the source holds. Because every access is
 * reflective, the code does not link against Simply Swords classes.
 */
package dev.jalritor.gearevolution.compat;

import dev.jalritor.gearevolution.GearEvolution;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class SimplySwordsEvolutionCompat {
    private static final String COMPONENT_TYPE_REGISTRY = "net.sweenus.simplyswords.registry.ComponentTypeRegistry";

    private static volatile boolean resolved;
    private static volatile boolean available;

    private SimplySwordsEvolutionCompat() {
    }

    /**
     * Resolves once, using double-checked locking on the class. resolved is set after the probe,
     * whether it failed or not, so a failed probe is not repeated.
     */
    private static void resolve() {
        if (resolved) {
            return;
        }
        synchronized (SimplySwordsEvolutionCompat.class) {
            if (resolved) {
                return;
            }
            try {
                Class.forName(COMPONENT_TYPE_REGISTRY);
                available = true;
            } catch (Throwable t) {
                available = false;
                GearEvolution.LOGGER.debug("[GearEvolution] Simply Swords compat not loaded: {}", t.toString());
            }
            resolved = true;
        }
    }

    public static boolean isAvailable() {
        resolve();
        return available;
    }

    /**
     * The check is on the registry id namespace only, so any simplyswords item matches whatever
     * its type.
     */
    private static boolean isSimplySwords(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return "simplyswords".equals(id.getNamespace());
    }

    /**
     * The raw type lets a value of unknown generic type be stored under its own key. An absent
     * component on the source leaves the target's value as it was rather than clearing it.
     */
    private static void copyComponentIfPresent(ItemStack from, ItemStack to, DataComponentType type) {
        Object value = from.get(type);
        if (value != null) {
            to.set(type, value);
        }
    }

    /**
     * A Supplier holder is unwrapped directly. Any other holder must expose a public no-argument
     * get method, and a failure there surfaces in the caller's Throwable catch.
     */
    private static DataComponentType<?> holderToComponentType(Object holder) throws Exception {
        if (holder instanceof Supplier<?> supplier) {
            return (DataComponentType<?>) supplier.get();
        }
        return (DataComponentType<?>) holder.getClass().getMethod("get").invoke(holder);
    }

    /**
     * The class is looked up again rather than cached, and it returns quietly if it cannot be
     * found.
     */
    private static void copySimplySwordsComponents(ItemStack from, ItemStack to) {
        Class<?> reg;
        try {
            reg = Class.forName(COMPONENT_TYPE_REGISTRY);
        } catch (ClassNotFoundException ignored) {
            return;
        }
        for (String name : SS_COMPONENT_HOLDERS) {
            try {
                // Each name is a static field on the registry class, read with a null receiver.
                Object holder = reg.getField(name).get(null);
                DataComponentType<?> type = holderToComponentType(holder);
                copyComponentIfPresent(from, to, type);
            } catch (NoSuchFieldException e) {
                GearEvolution.LOGGER.debug("[GearEvolution] Simply Swords component {} missing (mod update?)", name);
            } catch (Throwable t) {
                GearEvolution.LOGGER.warn("[GearEvolution] Simply Swords component {} copy failed", name, t);
            }
        }
    }

    private static final String[] SS_COMPONENT_HOLDERS = new String[]{
            "GEM_POWER",
            "STORED_CHARGE",
            "STORED_BONUS",
            "CHARGED_LOCATION",
            "TARGETED_LOCATION",
            "RELOCATION",
            "MOLTEN_PARTICLE",
            "PARRY"
    };

    /**
     * Copies Simply Swords data components after Tensura inventory evolution.
     */
    public static void afterTensuraEvolution(ItemStack from, ItemStack to) {
        // The probe is triggered here, so this method can be the first call into the class.
        resolve();
        if (!available || from.isEmpty() || to.isEmpty()) {
            return;
        }
        // Both source and result must be simplyswords items. A mixed pair copies nothing.
        if (!isSimplySwords(from) || !isSimplySwords(to)) {
            return;
        }
        copySimplySwordsComponents(from, to);
    }
}
