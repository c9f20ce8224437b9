/*
 * Decides whether a vanilla item may evolve into a Tensura item, and strips stored evolution
 * targets from stacks. filterTarget returns null only when the config forbids the move, the source
 * namespace is minecraft and the target namespace is tensura; otherwise it returns the target
 * unchanged, including null. Each public cleanup method reads Tensura's EVOLUTION data component
 * and removes it, one when the target is unregistered and the other when the target is blocked.
 * The package-private overloads take the component type as a parameter.
 */
package dev.jalritor.gearevolution.chain;

import dev.jalritor.gearevolution.config.GearRuntimeConfig;

import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** Shared policy for disabling vanilla-to-Tensura evolution. */
public final class EvolutionTransitionPolicy {
    private EvolutionTransitionPolicy() {
    }

    @Nullable
    public static ResourceLocation filterTarget(@Nullable ResourceLocation source, @Nullable ResourceLocation target) {
        // Example: minecraft:x to tensura:y gives null unless allowVanillaToTensuraEvolution is
        // set, while tensura to tensura and minecraft to minecraft pass through.
        return GearRuntimeConfig.allowVanillaToTensuraEvolution
                || source == null
                || !"minecraft".equals(source.getNamespace())
                || target == null
                || !"tensura".equals(target.getNamespace())
                ? target
                : null;
    }

    /** Removes a stored evolution target that is not a registered item. */
    public static void removeUnregisteredStoredTarget(ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        removeUnregisteredStoredTarget(stack, TensuraDataComponents.EVOLUTION.get());
    }

    static void removeUnregisteredStoredTarget(
            ItemStack stack,
            DataComponentType<ResourceLocation> evolutionType) {
        ResourceLocation target = stack.get(evolutionType);
        if (target != null && !isRegisteredItem(target)) {
            stack.remove(evolutionType);
        }
    }

    static boolean isRegisteredItem(ResourceLocation target) {
        // Also rejects the registry's default key, air for the item registry, which containsKey
        // alone would accept.
        return BuiltInRegistries.ITEM.containsKey(target)
                && !BuiltInRegistries.ITEM.getDefaultKey().equals(target);
    }

    public static void removeBlockedStoredTarget(ItemStack stack) {
        if (GearRuntimeConfig.allowVanillaToTensuraEvolution || stack.isEmpty()) {
            return;
        }
        removeBlockedStoredTarget(stack, TensuraDataComponents.EVOLUTION.get());
    }

    static void removeBlockedStoredTarget(
            ItemStack stack,
            DataComponentType<ResourceLocation> evolutionType
    ) {
        ResourceLocation target = stack.get(evolutionType);
        // The source is the stack's own registry id, not any effective chain id, so the check
        // follows the item actually held.
        if (target != null && filterTarget(BuiltInRegistries.ITEM.getKey(stack.getItem()), target) == null) {
            stack.remove(evolutionType);
        }
    }
}
