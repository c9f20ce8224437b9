// Stand-in for Minecraft 1.21.1: the kind of pack contents (server data lives under data/).
package net.minecraft.server.packs;

public enum PackType {
    SERVER_DATA("data");

    private final String directory;

    PackType(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }
}
