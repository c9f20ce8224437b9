package dev.jalritor.gearevolution.trait;

import dev.jalritor.gearevolution.compat.TravelersBackpackEvolutionCompat;

import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Detects whether a change from one stack to another is a Tensura gear evolution: the source must
 * declare an {@code EVOLUTION} target, match the observed transition and have full EP.
 */
public final class TraitEvolutionDetector {
    private TraitEvolutionDetector() {
    }

    /**
     * Accepts the declared {@code EVOLUTION} target only when it aligns with the observed transition:
     * the new item id if the item changed, otherwise the new effective chain item id if that changed.
     */
    static boolean matchesEvolutionTarget(
            ResourceLocation expected,
            ResourceLocation fromItemId,
            ResourceLocation toItemId,
            ResourceLocation fromChainId,
            ResourceLocation toChainId) {
        // A stack with no declared target never counts as evolving.
        if (expected == null) {
            return false;
        }
        // When the item itself changed, only the new item id can match. A matching chain id does
        // not make up for a different item.
        if (!fromItemId.equals(toItemId)) {
            return expected.equals(toItemId);
        }

        // With the same item on both sides, the effective chain id must change and land on the
        // declared target.
        return !fromChainId.equals(toChainId) && expected.equals(toChainId);
    }

    public static boolean isGearEvolution(ItemStack from, ItemStack to) {
        // Empty stacks on either side never count.
        if (from.isEmpty() || to.isEmpty()) {
            return false;
        }
        ResourceLocation fromId = BuiltInRegistries.ITEM.getKey(from.getItem());
        ResourceLocation toId = BuiltInRegistries.ITEM.getKey(to.getItem());

        if (!from.has(TensuraDataComponents.EVOLUTION.get())) {
            return false;
        }
        // The source needs a max EP and at least one EP value to compare against it.
        if (!from.has(TensuraDataComponents.MAX_EP.get())) {
            return false;
        }
        if (!from.has(TensuraDataComponents.EP.get()) && !from.has(TensuraDataComponents.EP_DURABILITY.get())) {
            return false;
        }

        ResourceLocation expected = from.get(TensuraDataComponents.EVOLUTION.get());
        ResourceLocation fromChainId = TravelersBackpackEvolutionCompat.effectiveChainItemId(from);
        ResourceLocation toChainId = TravelersBackpackEvolutionCompat.effectiveChainItemId(to);
        if (!matchesEvolutionTarget(expected, fromId, toId, fromChainId, toChainId)) {
            return false;
        }

        // EP is the larger of EP and EP_DURABILITY, and a missing component counts as 0.
        double ep = from.getOrDefault(TensuraDataComponents.EP.get(), 0.0D);
        if (from.has(TensuraDataComponents.EP_DURABILITY.get())) {
            ep = Math.max(ep, from.getOrDefault(TensuraDataComponents.EP_DURABILITY.get(), 0.0D));
        }
        double max = from.getOrDefault(TensuraDataComponents.MAX_EP.get(), 0.0D);
        // The 1.0E-4 tolerance absorbs rounding. For example, EP 99.99995 against max 100 counts
        // as full. A max of 0 or less never passes.
        return max > 0.0D && ep + 1.0E-4D >= max;
    }
}
