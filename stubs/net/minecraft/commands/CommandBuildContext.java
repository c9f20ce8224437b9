// Stand-in for Minecraft 1.21.1: registry access handed to command registration (unused by the mod, so it carries nothing).
package net.minecraft.commands;

public interface CommandBuildContext {
}
