/*
 * Holds the result of reconciling one gear stack: recognition and change flags, the chain id and
 * family, and string lists of actions and warnings.
 */
package dev.jalritor.gearevolution.reconcile;

import dev.jalritor.gearevolution.chain.GearEvolutionFamily;

import java.util.List;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/// Immutable outcome of a gear reconciliation; the action and warning lists
/// are defensive copies.
public record GearReconciliationResult(
        boolean recognized,
        boolean changed,
        ResourceLocation chainId,
        GearEvolutionFamily family,
        List<String> actions,
        List<String> warnings
) {
    /**
     * chainId and family are required even when recognized is false. Null lists throw instead of
     * becoming empty, and List.copyOf also rejects null elements.
     */
    public GearReconciliationResult {
        Objects.requireNonNull(chainId, "chainId");
        Objects.requireNonNull(family, "family");
        actions = List.copyOf(Objects.requireNonNull(actions, "actions"));
        warnings = List.copyOf(Objects.requireNonNull(warnings, "warnings"));
    }
}
