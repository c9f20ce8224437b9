package dev.jalritor.gearevolution.milestone;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * One progression hop: the player must satisfy all {@link #rules} for the preview transition
 * {@code sourceItem -> nextItem} or any-source wildcard when {@link #sourceItem()} is empty.
 */
public record MilestoneGate(
        ResourceLocation nextItem,
        Optional<ResourceLocation> sourceItem,
        List<MilestoneRule> rules) {

    public MilestoneGate {
        // Rules become an immutable copy, and a null list means no rules. A null source means the
        // wildcard.
        rules = rules == null ? List.of() : List.copyOf(rules);
        if (sourceItem == null) sourceItem = Optional.empty();
    }

    public boolean matchesTransition(ResourceLocation currentItem, ResourceLocation resolvedNext) {
        if (!nextItem.equals(resolvedNext)) return false;
        // An empty source accepts any current item.
        return sourceItem.isEmpty() || sourceItem.get().equals(currentItem);
    }
}
