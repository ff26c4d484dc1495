// Stand-in for the host (Minecraft/NeoForge): a particle to spawn (marker for the particle kinds).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
