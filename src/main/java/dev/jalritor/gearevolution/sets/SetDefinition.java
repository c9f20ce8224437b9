/*
 * Describes one set and decides whether an item stack belongs to it. The constructor copies the
 * given lists, turns null lists into empty ones and replaces a null tag with an empty Optional, so
 * matchesMember never sees null. A stack matches when its registry key is in the explicit list or
 * it carries the tag; empty stacks never match.
 */
package dev.jalritor.gearevolution.sets;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Data-defined set: membership via a tag and/or explicit item list, plus piece-count thresholds.
 */
public record SetDefinition(
    ResourceLocation id,
    Optional<TagKey<Item>> memberTag,
    List<ResourceLocation> memberItems,
    List<SetBonusTier> thresholds
) {
    public SetDefinition {
        memberItems = memberItems == null ? List.of() : List.copyOf(memberItems);
        thresholds = thresholds == null ? List.of() : List.copyOf(thresholds);
        if (memberTag == null) {
            memberTag = Optional.empty();
        }
    }

    public boolean matchesMember(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        ResourceLocation itemKey = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (!memberItems.isEmpty() && memberItems.contains(itemKey)) {
            return true;
        }
        return memberTag.isPresent() && stack.is(memberTag.get());
    }
}
