// Stand-in for Mod Menu: the entry point a mod offers Mod Menu (named "modmenu" in fabric.mod.json).
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
