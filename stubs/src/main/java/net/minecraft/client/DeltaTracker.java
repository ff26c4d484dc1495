// Stand-in for the host (Minecraft/NeoForge): a frame's timing handed to the gui layers (the mod reads nothing from it).
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = new DeltaTracker() { };
}
