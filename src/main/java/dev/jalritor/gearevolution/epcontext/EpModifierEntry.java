/*
 * One parsed catalog row: the event source it applies to, its optional item tag and gear family
 * filters, its multiplier and its conditions. ContextEpMultiplier calls matchesItem and
 * allConditions to decide whether to fold this row's multiplier into the product.
 */
package dev.jalritor.gearevolution.epcontext;

import dev.jalritor.gearevolution.chain.GearEvolutionFamily;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public record EpModifierEntry(
        ResourceLocation id,
        ContextEpSource source,
        Optional<TagKey<Item>> itemTag,
        Optional<GearEvolutionFamily> family,
        double multiplier,
        List<EpContextCondition> conditions
) {
    /**
     * Turns null optionals and conditions into empty values and copies the conditions into an
     * immutable list, so later isPresent calls and loops never meet null.
     */
    public EpModifierEntry {
        conditions = conditions == null ? List.of() : List.copyOf(conditions);
        if (itemTag == null) {
            itemTag = Optional.empty();
        }
        if (family == null) {
            family = Optional.empty();
        }
    }

    /**
     * When both filters are present they must both pass: the item has to be in the tag, resolve to
     * the family, and that family must be enabled in config.
     */
    public boolean matchesItem(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (itemTag.isPresent()) {
            if (!stack.is(itemTag.get())) {
                return false;
            }
        }
        if (family.isPresent()) {
            if (GearEvolutionFamily.resolve(itemId) != family.get()) {
                return false;
            }
            if (!GearRuntimeConfig.isFamilyEnabled(itemId)) {
                return false;
            }
        }
        // A row with neither filter matches no item at all.
        return itemTag.isPresent() || family.isPresent();
    }

    /**
     * An empty condition list passes; otherwise the first failing condition stops the check.
     */
    public boolean allConditions(ServerPlayer player, Level level, BlockPos pos) {
        for (EpContextCondition c : conditions) {
            if (!c.test(player, level, pos)) {
                return false;
            }
        }
        return true;
    }
}
