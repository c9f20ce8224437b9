// Stand-in for Architectury: a loaded mod as the platform reports it.
package dev.architectury.platform;

public interface Mod {
    String getVersion();
}
