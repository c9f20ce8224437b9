/*
 * Decides whether a proposed evolution target may replace a source item, and returns a Validation
 * that pairs the verdict with a single Failure reason. Both public entry points gather live inputs
 * from ChainEvolutionResolver, GearRuntimeConfig and the item registry. They then pass these
 * inputs to the pure evaluate method, which can also be called directly with fixed booleans.
 */
package dev.jalritor.gearevolution.reconcile;

import dev.jalritor.gearevolution.chain.ChainEvolutionResolver;
import dev.jalritor.gearevolution.config.GearRuntimeConfig;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/// Checks evolution results before they are installed.
///
/// A valid result is always the exact successor currently returned by
/// `ChainEvolutionResolver` for the source, its family must be enabled, and
/// the target must be a registered item.
public final class EvolutionTargetValidator {
    private EvolutionTargetValidator() {}

    /**
     * Each rejection carries exactly one reason: the first check that fails in evaluate.
     */
    public enum Failure {
        NONE,
        DISABLED_FAMILY,
        TERMINAL,
        SAME_SOURCE,
        MISSING_REGISTRY_ITEM,
        NOT_CURRENT_RESOLVER_TARGET
    }

    public record Validation(boolean valid, ResourceLocation target, Failure failure) {
        /**
         * Enforces the pairing: valid means a non-null target and NONE; invalid means any reason
         * except NONE. The target may still be null when the result is rejected.
         */
        public Validation {
            failure = Objects.requireNonNull(failure, "failure");
            if (valid && (target == null || failure != Failure.NONE)) {
                throw new IllegalArgumentException(
                        "valid evolution validation requires a target and no failure");
            }
            if (!valid && failure == Failure.NONE) {
                throw new IllegalArgumentException(
                        "rejected evolution validation requires an explicit failure");
            }
        }
    }

    /**
     * Without a context stack, the resolver is asked with ItemStack.EMPTY.
     */
    public static Validation validate(ResourceLocation source, ResourceLocation candidate) {
        return validate(source, candidate, ItemStack.EMPTY);
    }

    public static Validation validate(
            ResourceLocation source, ResourceLocation candidate, ItemStack contextStack) {
        Objects.requireNonNull(source, "source");
        ResourceLocation current = ChainEvolutionResolver.resolveNext(
                source, contextStack == null ? ItemStack.EMPTY : contextStack);
        return evaluate(
                source,
                candidate,
                GearRuntimeConfig.isFamilyEnabled(source),
                isRegistered(candidate),
                current);
    }

    /**
     * The resolver's own answer is used as the candidate, so NOT_CURRENT_RESOLVER_TARGET cannot
     * occur here. A null answer yields TERMINAL.
     */
    public static Validation resolveAndValidate(ResourceLocation source, ItemStack contextStack) {
        Objects.requireNonNull(source, "source");
        ItemStack context = contextStack == null ? ItemStack.EMPTY : contextStack;
        ResourceLocation current = ChainEvolutionResolver.resolveNext(source, context);
        return evaluate(
                source,
                current,
                GearRuntimeConfig.isFamilyEnabled(source),
                isRegistered(current),
                current);
    }

    /**
     * The checks run in a fixed order, and the first failure wins. For example, with the family
     * enabled, candidate X registered and the resolver returning Y, the result is
     * NOT_CURRENT_RESOLVER_TARGET. With the family disabled, the result is DISABLED_FAMILY even
     * when the candidate is null.
     */
    static Validation evaluate(
            ResourceLocation source,
            ResourceLocation candidate,
            boolean familyEnabled,
            boolean targetRegistered,
            ResourceLocation currentResolverTarget) {
        Objects.requireNonNull(source, "source");
        if (!familyEnabled) {
            return rejected(candidate, Failure.DISABLED_FAMILY);
        }
        // TERMINAL is reported both for a null candidate here and for a null resolver target
        // further down.
        if (candidate == null) {
            return rejected(null, Failure.TERMINAL);
        }
        if (candidate.equals(source)) {
            return rejected(candidate, Failure.SAME_SOURCE);
        }
        if (!targetRegistered) {
            return rejected(candidate, Failure.MISSING_REGISTRY_ITEM);
        }
        if (currentResolverTarget == null) {
            return rejected(candidate, Failure.TERMINAL);
        }
        if (!candidate.equals(currentResolverTarget)) {
            return rejected(candidate, Failure.NOT_CURRENT_RESOLVER_TARGET);
        }
        return new Validation(true, candidate, Failure.NONE);
    }

    private static Validation rejected(ResourceLocation target, Failure failure) {
        return new Validation(false, target, failure);
    }

    /**
     * A null target counts as unregistered rather than throwing.
     */
    private static boolean isRegistered(ResourceLocation target) {
        return target != null && BuiltInRegistries.ITEM.containsKey(target);
    }
}
