// Stand-in for Cloth Config: collects categories and the saving callback, then builds the screen.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * In this stub ConfigBuilder is a final class, whereas Cloth Config declares it as an interface
 * whose static create() returns its own implementation; build() here only wraps the stored parent,
 * title, categories and saving runnable in a screen object.
 */
public final class ConfigBuilder {
    private final List<ConfigCategory> categories = new ArrayList<>();
    private final ConfigEntryBuilder entryBuilder = new ConfigEntryBuilder();
    private Screen parent;
    private Component title = Component.translatable("text.cloth-config.config");
    private Runnable savingRunnable;

    private ConfigBuilder() {
    }

    public static ConfigBuilder create() {
        return new ConfigBuilder();
    }

    public ConfigBuilder setParentScreen(Screen parent) {
        this.parent = parent;
        return this;
    }

    public ConfigBuilder setTitle(Component title) {
        this.title = title;
        return this;
    }

    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    /** Categories are matched by their name component. */
    public ConfigCategory getOrCreateCategory(Component categoryKey) {
        for (ConfigCategory category : categories) {
            if (category.getCategoryKey().equals(categoryKey)) {
                return category;
            }
        }
        ConfigCategory category = new ConfigCategory(categoryKey);
        categories.add(category);
        return category;
    }

    public ConfigEntryBuilder entryBuilder() {
        return entryBuilder;
    }

    public Screen build() {
        return new ClothConfigScreen(parent, title, categories, savingRunnable);
    }
}
