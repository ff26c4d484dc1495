// Stand-in for the host (Minecraft/NeoForge): a sound to play on the client.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
