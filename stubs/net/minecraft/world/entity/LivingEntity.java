// Stand-in for Minecraft 1.21.1: a living entity with equipment, attributes, effects and death.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class LivingEntity extends Entity {
    private static final List<BiConsumer<LivingEntity, DamageSource>> DEATH_LISTENERS = new CopyOnWriteArrayList<>();

    protected boolean dead;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    protected final RandomSource random = RandomSource.create();

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        // Only max health, armour and armour toughness exist here, so getAttribute gives null for
        // any other attribute, unlike Minecraft, where each entity type gets its full default set.
        addAttribute(Attributes.MAX_HEALTH, Attributes.MAX_HEALTH.value().getDefaultValue());
        addAttribute(Attributes.ARMOR, Attributes.ARMOR.value().getDefaultValue());
        addAttribute(Attributes.ARMOR_TOUGHNESS, Attributes.ARMOR_TOUGHNESS.value().getDefaultValue());
    }

    protected final void addAttribute(Holder<Attribute> attribute, double baseValue) {
        attributes.put(attribute, new AttributeInstance(attribute, baseValue));
    }

    /** Null when this kind of entity does not have the attribute. */
    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** Keeps the stronger of the old and new effect (higher amplifier, then longer duration). */
    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.getEffect());
        if (old != null && (old.getAmplifier() > effect.getAmplifier()
                || old.getAmplifier() == effect.getAmplifier() && old.getDuration() >= effect.getDuration())) {
            return false;
        }
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    public RandomSource getRandom() {
        return random;
    }

    /** Host side: a listener of the loader's death event, which die fires first (Tensura's death handler listens there). */
    public static void addDeathListener(BiConsumer<LivingEntity, DamageSource> listener) {
        DEATH_LISTENERS.add(listener);
    }

    /** The entity dies once: later calls do nothing. */
    public void die(DamageSource damageSource) {
        // Here death only runs the listeners and then sets the flag; unlike Minecraft, listeners
        // cannot cancel it and there is no loot, kill credit or pose change.
        if (dead) {
            return;
        }
        for (BiConsumer<LivingEntity, DamageSource> listener : DEATH_LISTENERS) {
            listener.accept(this, damageSource);
        }
        dead = true;
    }

    /**
     * Minecraft answers from health being zero or less; this stub has no health and answers only
     * whether die has run.
     */
    public boolean isDeadOrDying() {
        return dead;
    }
}
