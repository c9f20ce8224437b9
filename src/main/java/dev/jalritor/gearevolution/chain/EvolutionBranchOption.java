package dev.jalritor.gearevolution.chain;

import dev.jalritor.gearevolution.data.DefinitionNumbers;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * One possible next item when a chain entry has multiple addon {@code evolution} targets.
 * {@code specialization} is matched against the stack's tool specialization;
 * {@code any} means no filtering band. {@link #itemTag()} is a hint for {@code locked_by_tag}.
 */
public record EvolutionBranchOption(
        ResourceLocation target,
        double weight,
        Optional<ResourceLocation> itemTag,
        String specialization) {
    /**
     * Weights of zero or less become 1, so weighted picks always have a positive total.
     */
    public EvolutionBranchOption {
        DefinitionNumbers.finite(weight);
        if (weight <= 0) {
            weight = 1;
        }
        // A null tag becomes empty.
        if (itemTag == null || itemTag.isEmpty()) {
            itemTag = Optional.empty();
        }
        // A null or blank specialization becomes "any". Other values are trimmed but keep their
        // case, since matching ignores case.
        if (specialization == null) {
            specialization = "any";
        } else {
            specialization = specialization.trim();
            if (specialization.isEmpty()) {
                specialization = "any";
            }
        }
    }

    /** true when this option is open to any tool ({@code specialization} is {@code any}, case-insensitive). */
    public boolean isSpecializationOpen() {
        return "any".equalsIgnoreCase(specialization);
    }

    /**
     * true when the stack has no specialization, this option is open, or the ids match case-insensitively.
     */
    public boolean acceptsToolSpecialization(String stackSpec) {
        if (stackSpec == null || stackSpec.isBlank()) {
            return true;
        }
        if (isSpecializationOpen()) {
            return true;
        }
        return specialization.equalsIgnoreCase(stackSpec.trim());
    }

    /**
     * Weight 1, no tag and an open specialization.
     */
    public static EvolutionBranchOption simple(ResourceLocation target) {
        return new EvolutionBranchOption(target, 1.0, Optional.empty(), "any");
    }
}
