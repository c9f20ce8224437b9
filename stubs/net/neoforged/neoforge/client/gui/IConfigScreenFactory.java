// Stand-in for NeoForge: extension point that opens a mod's config screen.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

@FunctionalInterface
public interface IConfigScreenFactory {
    Screen createScreen(Minecraft minecraft, Screen modListScreen);
}
