// Stand-in for Minecraft 1.21.1: the enchantments component (enchantment holder -> level).
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    private final Map<Holder<Enchantment>, Integer> levels;

    /**
     * Accepts any level; the game's constructor rejects levels outside 0 to 255.
     */
    public ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
        this.levels = Collections.unmodifiableMap(new LinkedHashMap<>(levels));
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return levels.getOrDefault(enchantment, 0);
    }

    public Map<Holder<Enchantment>, Integer> levels() {
        return levels;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && other.levels.equals(levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }

    @Override
    public String toString() {
        return levels.toString();
    }
}
