// Stand-in for NeoForge: a mod's config file of one type.
package net.neoforged.fml.config;

import java.nio.file.Path;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    private final Type type;
    private final String modId;
    private final ModConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, String modId, ModConfigSpec spec, String fileName) {
        this.type = type;
        this.modId = modId;
        this.spec = spec;
        this.fileName = fileName;
    }

    /** Reads the file from the config folder, creating it with the defaults on first run. */
    public void load(Path configDir) {
        spec.load(configDir.resolve(fileName));
    }

    public Type getType() {
        return type;
    }

    public String getModId() {
        return modId;
    }

    public String getFileName() {
        return fileName;
    }

    public enum Type {
        COMMON,
        CLIENT
    }
}
