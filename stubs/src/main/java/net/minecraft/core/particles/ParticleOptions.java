// Stand-in for the host (Minecraft/NeoForge): a particle to spawn (type plus options).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
