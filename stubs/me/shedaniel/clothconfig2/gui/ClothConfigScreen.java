// Stand-in for Cloth Config: the built config screen; saving runs every entry's save consumer, then the saving runnable.
package me.shedaniel.clothconfig2.gui;

import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * This stub adds no widgets and draws nothing, unlike Cloth Config's screen, which lays out and
 * draws its tabs and entry widgets; it only keeps the parent and categories for saveAll.
 */
public final class ClothConfigScreen extends Screen {
    private final Screen parent;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;

    public ClothConfigScreen(Screen parent, Component title, List<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = List.copyOf(categories);
        this.savingRunnable = savingRunnable;
    }

    public Screen getParent() {
        return parent;
    }

    public List<ConfigCategory> getCategories() {
        return categories;
    }

    /** Saves nothing and returns false while any entry shows an error. */
    public boolean saveAll() {
        for (ConfigCategory category : categories) {
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                if (entry.getError().isPresent()) {
                    return false;
                }
            }
        }
        for (ConfigCategory category : categories) {
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                entry.save();
            }
        }
        if (savingRunnable != null) {
            savingRunnable.run();
        }
        return true;
    }
}
