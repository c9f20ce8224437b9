// Stand-in for Fabric API: sends packets to one connection (nothing the mod calls).
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
