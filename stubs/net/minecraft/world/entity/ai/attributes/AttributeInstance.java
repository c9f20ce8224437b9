// Stand-in for Minecraft 1.21.1: one attribute of one entity: a base value plus modifiers keyed by id.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    /**
     * Fixed at construction here; Minecraft's instance also allows setBaseValue.
     */
    private final double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public Set<AttributeModifier> getModifiers() {
        return Set.copyOf(modifiers.values());
    }

    @Nullable
    public AttributeModifier getModifier(ResourceLocation id) {
        return modifiers.get(id);
    }

    public boolean hasModifier(ResourceLocation id) {
        return modifiers.containsKey(id);
    }

    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    public boolean removeModifier(ResourceLocation id) {
        return modifiers.remove(id) != null;
    }

    /** base + ADD_VALUE; then + that x each ADD_MULTIPLIED_BASE; then x (1 + each ADD_MULTIPLIED_TOTAL). */
    public double getValue() {
        // Recomputed on every call here, where Minecraft caches the value until a modifier or the
        // base changes.
        double base = baseValue;
        for (AttributeModifier m : modifiers(AttributeModifier.Operation.ADD_VALUE)) {
            base += m.amount();
        }
        double value = base;
        for (AttributeModifier m : modifiers(AttributeModifier.Operation.ADD_MULTIPLIED_BASE)) {
            value += base * m.amount();
        }
        for (AttributeModifier m : modifiers(AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)) {
            value *= 1.0 + m.amount();
        }
        return attribute.value().sanitizeValue(value);
    }

    private Collection<AttributeModifier> modifiers(AttributeModifier.Operation operation) {
        return modifiers.values().stream().filter(m -> m.operation() == operation).toList();
    }
}
