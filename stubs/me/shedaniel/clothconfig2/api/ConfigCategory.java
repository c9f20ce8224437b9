// Stand-in for Cloth Config: a named tab of entries, kept in the order they are added.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public final class ConfigCategory {
    private final Component categoryKey;
    private final List<AbstractConfigListEntry<?>> entries = new ArrayList<>();

    ConfigCategory(Component categoryKey) {
        this.categoryKey = categoryKey;
    }

    public Component getCategoryKey() {
        return categoryKey;
    }

    public ConfigCategory addEntry(AbstractConfigListEntry<?> entry) {
        entries.add(entry);
        return this;
    }

    public List<AbstractConfigListEntry<?>> getEntries() {
        return List.copyOf(entries);
    }
}
