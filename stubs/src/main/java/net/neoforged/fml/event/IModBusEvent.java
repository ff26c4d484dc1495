// Stand-in for the host (Minecraft/NeoForge): marks events fired on the mod bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
