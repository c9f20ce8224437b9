// Stand-in for Minecraft 1.21.1: item stacks with data components (item defaults + a per-stack patch).
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** Marks a default component that this stack has removed. */
    private static final Object REMOVED = new Object();

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> patch = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return tag.contains(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(getItem()));
    }

    private Object defaultValue(DataComponentType<?> type) {
        return isEmpty() ? null : item.components().get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        // A stack whose count has dropped to 0 reads no components here and ignores set and
        // remove; the game keeps and still reads the components of such a stack.
        if (isEmpty()) {
            return null;
        }
        if (patch.containsKey(type)) {
            Object value = patch.get(type);
            return value == REMOVED ? null : (T) value;
        }
        return (T) defaultValue(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (value == null) {
            return (T) remove(type);
        }
        T previous = (T) get(type);
        if (isEmpty()) {
            return previous;
        }
        if (value.equals(defaultValue(type))) {
            patch.remove(type);
        } else {
            patch.put(type, value);
        }
        return previous;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T previous = get(type);
        if (isEmpty()) {
            return previous;
        }
        if (defaultValue(type) != null) {
            patch.put(type, REMOVED);
        } else {
            patch.remove(type);
        }
        return previous;
    }

    /** A copy with its own component patch; component values are immutable, so they are shared. */
    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack out = new ItemStack(item, count);
        out.patch.putAll(patch);
        return out;
    }

    /** A stack of another item that keeps this stack's component changes. */
    public ItemStack transmuteCopy(ItemLike newItem, int newCount) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack out = new ItemStack(newItem, newCount);
        if (!out.isEmpty()) {
            out.patch.putAll(patch);
        }
        return out;
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    public boolean isDamageableItem() {
        // Ignores the unbreakable component; the game treats a stack that has it as not
        // damageable.
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getDamageValue() {
        int max = getMaxDamage();
        return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), max));
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage())));
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments current = getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        Map<Holder<Enchantment>, Integer> levels = new LinkedHashMap<>(current.levels());
        // Keeps the higher level and accepts any level; the game ignores levels of 0 or below and
        // caps them at 255.
        levels.merge(enchantment, level, Math::max);
        set(DataComponents.ENCHANTMENTS, new ItemEnchantments(levels));
    }

    public ItemEnchantments getEnchantments() {
        return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    public Component getHoverName() {
        // Ignores any custom name; the game shows the custom_name component when the stack has
        // one.
        return Component.translatable(getItem().getDescriptionId());
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!isSameItem(a, b)) {
            return false;
        }
        return a.isEmpty() && b.isEmpty() || a.patch.equals(b.patch);
    }

    /** The components this stack changes against its item's defaults (removed defaults map to null). */
    public Map<DataComponentType<?>, Object> getComponentsPatch() {
        Map<DataComponentType<?>, Object> out = new LinkedHashMap<>();
        patch.forEach((k, v) -> out.put(k, v == REMOVED ? null : v));
        return out;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
