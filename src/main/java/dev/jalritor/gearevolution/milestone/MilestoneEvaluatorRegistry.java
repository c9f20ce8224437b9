/*
 * Keeps a concurrent map from normalized custom rule type ids to evaluators. The catalog consults
 * isRegistered when it parses rules, and the gate evaluator checks it again before dispatching
 * Custom rules through evaluateCustom. Missing or throwing evaluators are turned into blocking
 * reason strings.
 */
package dev.jalritor.gearevolution.milestone;

import com.google.gson.JsonObject;

import dev.jalritor.gearevolution.GearEvolution;

import java.util.Collections;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Registry for custom milestone rule evaluators. Built-in {@code type} values are reserved and must not be registered.
 */
public final class MilestoneEvaluatorRegistry {

    private static final ConcurrentHashMap<String, Evaluator> EVALUATORS = new ConcurrentHashMap<>();

    private MilestoneEvaluatorRegistry() {}

    /**
     * @throws IllegalArgumentException if {@code typeId} is empty or reserved
     */
    public static void register(String typeId, Evaluator evaluator) {
        // Trimming and lower-casing here, and in isRegistered, makes ids case-insensitive: "
        // MyType" and "mytype" name the same entry.
        String id = typeId.trim().toLowerCase(Locale.ROOT);
        if (id.isEmpty()) {
            throw new IllegalArgumentException("typeId must be non-empty");
        }
        if (MilestoneRule.builtinTypeIds().contains(id)) {
            throw new IllegalArgumentException("Cannot register milestone type '" + id + "': reserved for builtin rules");
        }
        // Registering an id again replaces the earlier evaluator, with a warning.
        Evaluator prev = EVALUATORS.put(id, evaluator);
        if (prev != null) {
            GearEvolution.LOGGER.warn("Replacing milestone evaluator for type {}", id);
        }
    }

    public static boolean isRegistered(String typeId) {
        return EVALUATORS.containsKey(typeId.trim().toLowerCase(Locale.ROOT));
    }

    public static Set<String> registeredTypeIds() {
        // Returns a sorted snapshot, so later registrations do not show up in it.
        return Collections.unmodifiableSet(new TreeSet<>(EVALUATORS.keySet()));
    }

    /**
     * Looks up the rule's typeId exactly as stored on the rule. A missing evaluator or a thrown
     * runtime exception becomes a present reason, so the rule blocks instead of the exception
     * reaching the caller.
     */
    static Optional<String> evaluateCustom(ServerPlayer player, ItemStack stack, MilestoneRule.Custom rule) {
        Evaluator ev = EVALUATORS.get(rule.typeId());
        if (ev == null) {
            return Optional.of("milestone-no-evaluator:" + rule.typeId());
        }
        try {
            return ev.evaluate(player, stack, rule.payload());
        } catch (RuntimeException ex) {
            GearEvolution.LOGGER.error("Milestone custom rule {} threw", rule.typeId(), ex);
            return Optional.of("milestone-evaluator-error:" + rule.typeId());
        }
    }

    @FunctionalInterface
    public interface Evaluator {
        /**
         * An empty result lets the rule pass; a present string is returned to the player-facing
         * path as the blocking reason.
         */
        Optional<String> evaluate(ServerPlayer player, ItemStack stack, JsonObject payload);
    }
}
